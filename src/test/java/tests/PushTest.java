/*
 * Plays the push server by building each GCMIntentService with Robolectric and handing it a
 * registration or message intent through onHandleIntent. SERVICES, NATIVE_CALLS and OPENS are
 * parallel lists read by the same index, so an entry added to one must go at the same position in
 * the others. Native calls are read from NativeCalls.calls, and notifications from the
 * application's NotificationManager.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * GCM push through the five GCMIntentService classes, the test playing the push server: the
 * registration id reaches native code, and each pushed message is shown as its own notification.
 */
public class PushTest extends GameTest {

	/**
	 * Five services in a fixed order, which the two lists below follow.
	 */
	private static final List<Class<? extends GCMBaseIntentService>> SERVICES = Arrays.asList(
			com.cyraria.sanguo.GCMIntentService.class, com.syvito.sanguo.GCMIntentService.class,
			com.tencent.tmgp.gumimjsg.GCMIntentService.class, com.syvito.notification.GCMIntentService.class,
			com.syvito.mjsg.notification.GCMIntentService.class);

	/** The native call that each service's onRegistered makes, in the order of SERVICES. */
	private static final List<String> NATIVE_CALLS = Arrays.asList(
			"cyraria.Sanguo.nativeRegisterNotificationsToken", "syvito.Sanguo.nativeRegisterNotificationsToken",
			"syvito.Sanguo.nativeRegisterNotificationsToken", "NativeRegisterNotificationsToken",
			"NativeRegisterNotificationsToken");

	/** The activity that each service's notification opens, in the order of SERVICES. */
	private static final List<Class<?>> OPENS = Arrays.<Class<?>>asList(com.cyraria.sanguo.Sanguo.class,
			com.syvito.sanguo.Sanguo.class, com.syvito.sanguo.Sanguo.class, com.syvito.mjsg.Sanguo.class,
			com.syvito.mjsg.Sanguo.class);

	/** The push service delivers an intent to the app's GCMIntentService. */
	private static void deliver(Class<? extends GCMBaseIntentService> serviceClass, Intent intent) {
		// A new service for each delivery, destroyed afterwards, so no service object carries
		// state between deliveries.
		GCMBaseIntentService service = Robolectric.setupService(serviceClass);
		service.onHandleIntent(intent);
		((Service) service).onDestroy();
	}

	private static Intent registration(String regId) {
		// The action and extra key of the GCM registration intent.
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId);
	}

	private static Intent push(String key, String text) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// A null key gives a message intent with no extras.
		if (key != null) {
			intent.putExtra(key, text);
		}
		return intent;
	}

	@Test
	public void everyServiceHandsTheRegistrationIdToNativeCode() {
		// Cleared before each delivery, so only that delivery's single call remains.
		for (int i = 0; i < SERVICES.size(); i++) {
			NativeCalls.calls.clear();
			deliver(SERVICES.get(i), registration("reg-" + i));
			assertEquals(Arrays.asList(NATIVE_CALLS.get(i) + "[reg-" + i + "]"), NativeCalls.calls);
		}
	}

	@Test
	public void laterStartHandsTheStoredIdOverWithoutRegistering() throws Exception {
		// Registering through one service stores the id, which the activities built next must hand
		// to native code themselves.
		deliver(com.syvito.mjsg.notification.GCMIntentService.class, registration("stored-id"));

		NativeCalls.calls.clear();
		Robolectric.buildActivity(com.cyraria.sanguo.Sanguo.class).setup();
		Robolectric.buildActivity(com.syvito.sanguo.Sanguo.class).setup();
		List<String> seen = new ArrayList<String>(NativeCalls.calls);
		// The mjsg activity needs a fresh AppManager, and reset also clears calls, so the earlier
		// calls are copied to seen first.
		NativeCalls.reset();
		Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup();
		seen.addAll(NativeCalls.calls);
		// No service was started: the stored id is passed on without a new registration.
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(Arrays.asList("cyraria.Sanguo.nativeRegisterNotificationsToken[stored-id]",
				"syvito.Sanguo.nativeRegisterNotificationsToken[stored-id]",
				"NativeRegisterNotificationsToken[stored-id]"), seen);
	}

	@Test
	public void eachPushedMessageShowsItsOwnNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < SERVICES.size(); i++) {
			// Four deliveries under the message key, the msg key, an empty text and no key. Only
			// the first two may show, so both keys are read and empty or missing text shows
			// nothing.
			deliver(SERVICES.get(i), push("message", "Castle attacked"));
			deliver(SERVICES.get(i), push("msg", "Castle attacked"));
			deliver(SERVICES.get(i), push("message", ""));
			deliver(SERVICES.get(i), push(null, null));

			List<Notification> shown = shadowOf(nm).getAllNotifications();
			assertEquals(SERVICES.get(i).getName(), 2, shown.size());
			for (Notification notification : shown) {
				assertEquals("Castle attacked", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				assertEquals("Sanguo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
				assertEquals(OPENS.get(i).getName(),
						shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
			}
			// Cleared so that the next service's count starts at zero.
			nm.cancelAll();
		}
	}
}
