/*
 * Robolectric tests for the PhoneStateMonitor singleton, which registers a signal-strength
 * listener on the telephony manager and exposes a status code. Setup clears the static instance so
 * that each test calls initialize on a fresh monitor. The first test checks that a repeated
 * initialize keeps the same instance, that callbacks change the code and that stop unregisters.
 * The second test checks the code when no telephony service exists.
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateMonitorTest {

	@Before
	public void resetInstance() throws Exception {
		Field instance = PhoneStateMonitor.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void startReadAndStop() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager telephony = shadowOf(
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		PhoneStateMonitor.initialize(context);
		PhoneStateMonitor monitor = PhoneStateMonitor.getInstance();
		PhoneStateMonitor.initialize(context);
		assertSame(monitor, PhoneStateMonitor.getInstance());
		// Registration may finish after initialize returns, so poll up to 500 times at 10 ms
		// (about 5 s).
		for (int i = 0; i < 500 && telephony.getListener() == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("e106", monitor.getStatusCode());
		assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTH, telephony.getEventFlags());
		// A reading of 99 yields "e107"; a later reading of 20 yields "0211".
		telephony.getListener().onSignalStrengthChanged(99);
		assertEquals("e107", monitor.getStatusCode());
		telephony.getListener().onSignalStrengthChanged(20);
		assertEquals("0211", monitor.getStatusCode());
		monitor.stop(context);
		assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
	}

	@Test
	public void failedRegistrationReportsNoSignal() throws Exception {
		// Every system service lookup returns null, so registration has no telephony manager.
		PhoneStateMonitor.initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				return null;
			}
		});
		// Wait up to about 5 s for the code to leave its initial "e106".
		for (int i = 0; i < 500 && "e106".equals(PhoneStateMonitor.getInstance().getStatusCode()); i++) {
			Thread.sleep(10);
		}
		assertEquals("e107", PhoneStateMonitor.getInstance().getStatusCode());
	}
}
