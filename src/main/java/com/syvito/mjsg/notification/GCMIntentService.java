/*
 * Receives push messages through the GCM client library and shows each one as a notification that
 * opens Sanguo. The constructor and getSenderIds both supply AppManager.GCM_SENDER_ID, and
 * onRegistered hands the registration token to AppManager. onMessage turns the payload text into a
 * notification. A static counter gives each notification a new id, so they stack instead of
 * replacing one another.
 */
package com.syvito.mjsg.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.syvito.AppManager;
import com.syvito.mjsg.R;
import com.syvito.mjsg.Sanguo;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Shared by every instance in the process. It starts at 0 and restarts there whenever the
	 * process does, so the first message after a start gets id 1.
	 */
	static int notifId;

	public GCMIntentService() {
	  super(AppManager.GCM_SENDER_ID);
	}
	
	@Override
	protected void onError(Context arg0, String arg1) {
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The text comes from "message", or from "msg" if that is missing or empty. With
			// neither, or with no extras at all, nothing is shown.
			String message = extras.getString("message");
			if (message == null || message.equals(""))
				message = extras.getString("msg");
			if(message == null || message.equals(""))
				return;
			Intent notificationIntent = new Intent(context, Sanguo.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with no flags means every push notification reuses one PendingIntent
			// that opens the activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			Notification notif = null;
			PackageManager pm = getApplicationContext().getPackageManager();
			ApplicationInfo ai = null;
			try {
			  ai = pm.getApplicationInfo(getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
			}
			final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Sanguo");
			// Jelly Bean and later get an expandable BigTextStyle. Older releases use the support
			// builder, and before Honeycomb they use the system info icon.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.Builder mNotifyBuilder = new Notification.Builder(context)
				    .setContentText(message)
				    .setContentTitle(applicationName)
				    .setSmallIcon(R.drawable.icon)
				    .setAutoCancel(true)
				    .setContentIntent(contentIntent)
				    .setWhen(System.currentTimeMillis())
				   .setLights(0xff00ffff, 2000, 1000);
				notif = new Notification.BigTextStyle(mNotifyBuilder).bigText(message).build();
			} else {
				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
				    .setContentText(message)
				    .setContentTitle(applicationName)
				    .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon: android.R.drawable.ic_dialog_info)
				    .setAutoCancel(true)
				    .setContentIntent(contentIntent)
				    .setWhen(System.currentTimeMillis())
				    .setLights(0xff00ffff, 2000, 1000);
				notif = mNotifyBuilder.build();
			} 

			// The field assignments below overwrite the light values passed to setLights, so the
			// LED uses this ARGB colour, on for 300 ms and off for 3000 ms. FLAG_SHOW_LIGHTS makes
			// the device apply them.
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.defaults |= Notification.DEFAULT_VIBRATE;
			notif.ledARGB = 0xfff9f046;
			notif.ledOnMS = 300;
			notif.ledOffMS = 3000;
			notif.flags |= Notification.FLAG_SHOW_LIGHTS;
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The counter is incremented before posting, so each message gets an id no earlier
			// notification in this process used.
			notifId ++;
			nm.notify(notifId, notif);
		}	
	}

	@Override
	protected String[] getSenderIds(Context arg0) {
		// Lists a single sender, the same one given to the constructor.
		String[] tempIds = new String[1];
		tempIds[0] = AppManager.GCM_SENDER_ID;
		return tempIds;
	}

	@Override
	protected void onRegistered(Context arg0, String registrationId) {
		// The GCM library calls this after registration succeeds, and the token goes straight to
		// AppManager.
		AppManager.NativeRegisterNotificationsToken(registrationId);
		Log.v("onRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {
	}

}
