package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class PhoneStateMonitor {

	
	private volatile PhoneStateListener listener = null;
	private volatile Looper looper;

	/**
	 * Stops listening for phone state updates.
	 * 
	 * @param context
	 *            Context
	 */
	public final void stop(final Context context) {
		if (listener != null) {
			listen(context, PhoneStateListener.LISTEN_NONE);
			looper.quit();
		}

	}

	/**
	 * Registers the listener with the telephony service for the given events.
	 * 
	 * @param context
	 *            Context
	 * @param flag
	 *            int
	 */
	private void listen(final Context context, final int flag) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(listener, flag);

	}

	volatile String statusCode = "e106";

	private static volatile PhoneStateMonitor instance = null;

	public static synchronized void initialize(final Context context) {

		// Only the first call creates the instance and starts the thread; later calls return at
		// once.
		if (instance == null) {
			instance = new PhoneStateMonitor();
		} else {
			return;
		}

		// The listener needs a looper thread to receive callbacks
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener must be created on a thread with a prepared looper, since its
				// callbacks are delivered through that looper.
				Looper.prepare();
				try {
					final PhoneStateMonitor monitor = PhoneStateMonitor.getInstance();
					monitor.looper = Looper.myLooper();
					monitor.listener = new PhoneStateListener() {

						@Override
						public void onSignalStrengthChanged(final int asu) {

							if (asu == 99) {
								monitor.statusCode = "e107";
							} else {
								monitor.statusCode = "0211";
							}
						}
					};
					monitor.listen(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
				} catch (Throwable e) {
					// Any failure while creating or registering the listener sets the status to
					// "e107".
					PhoneStateMonitor.getInstance().statusCode = "e107";


				}
				// Blocks until stop quits this looper, so signal callbacks keep arriving.
				Looper.loop();
			}
		});
		thread.start();
	}

	/**
	 * Returns null until initialize has been called.
	 */
	public static PhoneStateMonitor getInstance() {
		return instance;
	}

	public final String getStatusCode() {
		return statusCode;
	}

}
