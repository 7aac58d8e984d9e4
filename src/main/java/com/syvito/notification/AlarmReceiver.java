/*
 * Sets local notifications as AlarmManager alarms and displays them when the alarm's broadcast
 * reaches this receiver. CreateLocalNotification (relative seconds) and
 * CreateLocalNotificationDate (a time of day) both target this class. Each puts the text in the
 * "notification" extra and the caller's unique id in the intent action, then arms an RTC_WAKEUP
 * alarm. onReceive then reads the text, posts a notification that opens Sanguo, and cancels the
 * PendingIntent that carried it. Scheduling uses the activity held by AppManager as its context.
 */
package com.syvito.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syvito.AppManager;
import com.syvito.mjsg.R;
import com.syvito.mjsg.Sanguo;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Called when an alarm fires. Any exception from the steps below is caught and printed,
	 * including the one raised when the intent has no extras and getExtras returns null.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent aIntent) {
		Log.i("AlarmReveiver", "Notification Received");

		try {
			Bundle bundle = aIntent.getExtras();
			// Both schedulers store the message under the "notification" extra.
			String message = bundle.getString("notification");

			// A tap opens the game activity.
			Intent notificationIntent = new Intent(context, Sanguo.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and no flags mean all alarm notifications share one PendingIntent to
			// the activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notif = null;

			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(context.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
			}
			// "Sanguo" is the fallback title when the package lookup fails.
			final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Sanguo");

			// From Jelly Bean on, BigTextStyle shows long messages expanded. Earlier releases use
			// the support builder, and releases before Honeycomb show the system info icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.Builder mNotifyBuilder = new Notification.Builder(context).setContentText(
					message).setContentTitle(applicationName).setSmallIcon(R.drawable.icon).setAutoCancel(true)
					.setContentIntent(contentIntent).setWhen(System.currentTimeMillis());
				notif = new Notification.BigTextStyle(mNotifyBuilder).bigText(message).build();
			} else {
				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context).setContentText(
					message)
					.setContentTitle(applicationName)
					.setSmallIcon(
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon
							: android.R.drawable.ic_dialog_info).setAutoCancel(true).setContentIntent(contentIntent)
					.setWhen(System.currentTimeMillis());
				notif = mNotifyBuilder.build();
			}

			// OR-ing keeps any defaults already present. The LED uses this ARGB colour, lit for
			// 300 ms and dark for 3000 ms, so it blinks once every 3.3 s, and only because
			// FLAG_SHOW_LIGHTS is set.
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.defaults |= Notification.DEFAULT_VIBRATE;
			notif.ledARGB = 0xfff9f046;
			notif.ledOnMS = 300;
			notif.ledOffMS = 3000;
			notif.flags |= Notification.FLAG_SHOW_LIGHTS;
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The tag is the message text and the id is 0. Two alarms with identical text
			// therefore share one notification slot, while different texts appear side by side.
			nm.notify(message, 0, notif);

			// Cancel the alarm that delivered this broadcast
			// FLAG_NO_CREATE returns null if no matching PendingIntent exists; the catch below
			// then absorbs the resulting exception.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, aIntent, PendingIntent.FLAG_NO_CREATE);

			// aIntent carries the same action and component the alarm was set with. Extras play no
			// part in matching, so the lookup above finds the scheduler's token.
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			// Once the token is cancelled, a later FLAG_NO_CREATE lookup for this action returns
			// nothing until the id is scheduled again.
			pendingIntent.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires aSeconds after now; for example, 600 fires ten minutes later. Zero or a negative value
	 * yields a past time, which AlarmManager delivers immediately.
	 */
	public static void CreateLocalNotification(int aSeconds, String aAlarmMessage, String aUniqueId) {
		Activity activity = AppManager.GetInstance().getActivity();
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.SECOND, aSeconds);

		Intent intent = new Intent(AppManager.GetInstance().getActivity(), AlarmReceiver.class);
		intent.putExtra("notification", aAlarmMessage);
		// The action, not the extras, identifies the alarm. Reusing an id replaces the pending
		// alarm, and FLAG_UPDATE_CURRENT puts the newer message into it.
		intent.setAction(aUniqueId);
		PendingIntent sender = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts wall-clock time and wakes the device from sleep.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	/**
	 * Schedules for today at hours:minutes:seconds; a time already past today fires at once rather
	 * than tomorrow.
	 */
	public static void CreateLocalNotificationDate(int hours,int minutes,int seconds, String aAlarmMessage, String aUniqueId) {
		Activity activity = AppManager.GetInstance().getActivity();
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.DATE, 0);
		// HOUR_OF_DAY expects 0-23, and the lenient default Calendar turns 24 into midnight
		// tomorrow. Milliseconds keep their current value, so (8, 0, 0) means today at 08:00:00
		// plus the current millisecond.
		calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
		Intent intent = new Intent(AppManager.GetInstance().getActivity(), AlarmReceiver.class);
		intent.putExtra("notification", aAlarmMessage);
		intent.setAction(aUniqueId);
		PendingIntent sender = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// aUniqueId again decides whether this alarm replaces one already pending.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
}
