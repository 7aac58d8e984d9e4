/*
 * Schedules notifications through each scheduler method, then checks the alarm that was set and
 * the notification that firing it shows. start resets NativeCalls and builds the activity, and
 * alarms reads that activity's AlarmManager, so start must come before any scheduling. fire
 * delivers the alarm, idles the main looper so the receiver finishes, checks the pending intent's
 * state, and returns the only notification shown. It also clears that notification for the next
 * check. The checks cover replacement by id, the RTC trigger window, dates today, and the tencent
 * receiver's daily repeat in GMT+8.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

/**
 * Local notifications: each scheduler sets an alarm; when it fires, its receiver shows the message
 * titled with the app's name, opening the game, and cancels a one-time alarm.
 */
public class LocalNotificationTest extends GameTest {

	/**
	 * Matches the static second-based scheduling methods by reference: delay in seconds, message
	 * text and id.
	 */
	private interface Scheduler {
		void schedule(int seconds, String message, String id);
	}

	private Activity activity;

	/** The alarms that the game activity set. */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private void start(Class<? extends Activity> activityClass) throws Exception {
		NativeCalls.reset();
		activity = Robolectric.buildActivity(activityClass).setup().get();
	}

	/** Android fires the alarm: its intent reaches the receiver it names. */
	private Notification fire(ScheduledAlarm alarm, boolean cancelled) throws Exception {
		alarms().fireAlarm(alarm);
		// Runs the work posted to the main looper so that the receiver has finished before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		// True for one-time alarms, whose pending intent must be cancelled after showing; false
		// for the repeating one, which must stay.
		assertEquals(cancelled, shadowOf(alarm.operation).isCanceled());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification: a replaced alarm must not also show its old message.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// Cleared so the next fire in the same test again finds exactly one notification.
		nm.cancelAll();
		return notification;
	}

	private void checkInSeconds(Scheduler scheduler, Class<?> opens) throws Exception {
		long before = System.currentTimeMillis();
		// The same id again replaces the earlier alarm and its message.
		scheduler.schedule(300, "Troops training", "troops");
		// Replaces the 300-second alarm, so only the 600-second one remains, carrying the later
		// message.
		scheduler.schedule(600, "Troops ready", "troops");
		long after = System.currentTimeMillis();
		// The earliest alarm left; its trigger must fall 600,000 ms from now, within 540,000 to
		// 660,000 to cover the clock gap.
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Android's clock stands still in the host while Java's runs on: a minute either way.
		assertTrue(alarm.getTriggerAtMs() >= before + 540000 && alarm.getTriggerAtMs() <= after + 660000);

		Notification notification = fire(alarm, true);
		assertEquals("Troops ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Sanguo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The content intent's component names the activity that the notification opens.
		assertEquals(opens.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void everySchedulerShowsItsMessageInSeconds() throws Exception {
		start(com.cyraria.sanguo.Sanguo.class);
		checkInSeconds(com.cyraria.sanguo.Sanguo::createLocalNotification, com.cyraria.sanguo.Sanguo.class);

		start(com.syvito.sanguo.Sanguo.class);
		checkInSeconds(com.syvito.sanguo.Sanguo::createLocalNotification, com.syvito.sanguo.Sanguo.class);

		start(com.syvito.mjsg.Sanguo.class);
		// Three receivers run against the one mjsg activity: the tencent one opens
		// com.syvito.sanguo.Sanguo, the other two open the mjsg activity.
		checkInSeconds(com.tencent.tmgp.gumimjsg.AlarmReceiver::CreateLocalNotification, com.syvito.sanguo.Sanguo.class);
		checkInSeconds(com.syvito.notification.AlarmReceiver::CreateLocalNotification, com.syvito.mjsg.Sanguo.class);
		checkInSeconds(com.syvito.mjsg.notification.AlarmReceiver::CreateLocalNotification, com.syvito.mjsg.Sanguo.class);
	}

	private interface DateScheduler {
		void schedule(int hours, int minutes, int seconds, String message, String id);
	}

	private void checkTodayAt(DateScheduler scheduler) throws Exception {
		// The current hour at 30:15 may already be past, yet the trigger is expected on today's
		// date, so these schedulers must not move it to tomorrow.
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		scheduler.schedule(hour, 30, 15, "Daily reward", "daily");
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(15, at.get(Calendar.SECOND));
		// A one-time alarm, so its pending intent must be cancelled once it has fired.
		assertEquals("Daily reward", fire(alarm, true).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void syvitoDateNotificationFiresTodayWithItsMessage() throws Exception {
		start(com.syvito.mjsg.Sanguo.class);
		checkTodayAt(com.syvito.notification.AlarmReceiver::CreateLocalNotificationDate);
		checkTodayAt(com.syvito.mjsg.notification.AlarmReceiver::CreateLocalNotificationDate);
	}

	@Test
	public void tencentDateNotificationRepeatsDailyAtTheTimeInGmt8() throws Exception {
		start(com.syvito.mjsg.Sanguo.class);
		// The shadowed wall clock, which GameTest set to Java's clock.
		long now = ShadowSystem.currentTimeMillis();
		Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		gmt8.setTimeInMillis(now);
		// An hour already past today in GMT+8 moves to tomorrow.
		int pastHour = gmt8.get(Calendar.HOUR_OF_DAY) - 1;
		long elapsedNow = SystemClock.elapsedRealtime();
		// Hour 0 wraps to 23, which is later today and still about 23 hours away, inside the same
		// window.
		com.tencent.tmgp.gumimjsg.AlarmReceiver.CreateLocalNotificationDate(pastHour < 0 ? 23 : pastHour, 0, 0,
				"Daily reward", "daily");
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// An elapsed-time alarm repeating every 24 hours, so its delay is measured from the
		// elapsedRealtime read before scheduling.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		long delay = alarm.getTriggerAtMs() - elapsedNow;
		// At m minutes into the hour, an hour that has just passed comes round again in 23 hours
		// minus m minutes, between 22 and 23 hours.
		assertTrue(delay > 22 * 60 * 60 * 1000L && delay <= 24 * 60 * 60 * 1000L);
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// Adding the delay to the wall clock turns the elapsed trigger back into a GMT+8 hour for
		// comparison.
		at.setTimeInMillis(now + delay);
		assertEquals(pastHour < 0 ? 23 : pastHour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// Not cancelled: the repeating alarm keeps its pending intent.
		assertEquals("Daily reward", fire(alarm, false).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// It stays set for the next day.
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
