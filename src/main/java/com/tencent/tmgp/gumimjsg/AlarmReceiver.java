/*
 * Schedules local notifications and shows them. The static methods set AlarmManager alarms whose
 * broadcasts come back to onReceive with the text in the notification extra. onReceive builds a
 * notification that opens the Sanguo activity, posts it with the message text as its tag, and
 * cancels the alarm unless the intent is marked daily. CreateLocalNotification sets a one-shot
 * alarm, while CreateLocalNotificationDate sets a repeating daily one at a GMT+8 clock time. Both
 * use request code 0, so their alarms are told apart only by action.
 */
package com.tencent.tmgp.gumimjsg;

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
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syvito.AppManager;
import com.syvito.sanguo.Sanguo;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver
{
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("AlarmReveiver", "Notification Received");
		
		try {
			// A missing extras bundle makes the next line throw; the catch below logs it and drops
			// the notification.
			Bundle bundle = intent.getExtras();   
			String msg = bundle.getString("notification");
			
    		Intent notificationIntent = new Intent(context, Sanguo.class);

    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    		// Tapping the notification opens Sanguo; NEW_TASK is needed because a receiver context
    		// has no activity task.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    		//---取得app的資訊---
    		PackageManager pm = context.getPackageManager(); 
    		ApplicationInfo ai;
    		try { 
    			ai = pm.getApplicationInfo(context.getPackageName(), 0); 
    		} catch (final PackageManager.NameNotFoundException e) {
    			ai = null; 
    		} 
    		
    		// Falls back to the title "Sanguo" when the package lookup fails.
    		final String applicationName = (String)(ai != null ? pm.getApplicationLabel(ai) : "Sanguo");
    		
    		Notification notification;
    		// From Jelly Bean on, BigTextStyle lets long messages expand; earlier versions use the
    		// compat builder, with a system icon before Honeycomb.
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentText(msg)
                        .setContentTitle(applicationName)
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis());

                notification = new Notification.BigTextStyle(builder)
                        .bigText(msg)
                        .build();
            }
    		else{
	    		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)  
	            .setContentText(msg)
	            .setContentTitle(applicationName)
	            .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon : android.R.drawable.ic_dialog_info)
	            .setAutoCancel(true)
	            .setContentIntent(contentIntent)
	            .setWhen(System.currentTimeMillis());
	    		notification = builder.build();
    		}
    		
    		// Sound and vibration use the system defaults; the LED blinks 300 ms on and 3000 ms
    		// off in the given ARGB colour.
    		notification.defaults |= Notification.DEFAULT_SOUND;
    		notification.defaults |= Notification.DEFAULT_VIBRATE;
    		notification.ledARGB = 0xFFF9F046;
    		notification.ledOnMS = 300;
    		notification.ledOffMS = 3000;
    		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

    		NotificationManager notificationManager = 
    			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    		// The message text is the tag and 0 the id, so the same text replaces its earlier
    		// notification while different texts stack.
    		notificationManager.notify(msg, 0, notification);
    		
    		// 清除掉以註冊的AlarmManager; a daily alarm stays set for the next day.
    		if (!bundle.getBoolean("daily")) {
    			// FLAG_NO_CREATE looks up the existing PendingIntent for this same intent without
    			// making one; cancelling both the alarm and the PendingIntent removes the one-shot
    			// alarm.
    			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
    			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    			am.cancel(sender);
    			sender.cancel();
    		}
        }
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adding seconds does not depend on the GMT+8 zone set below, so the alarm instant is now plus
	 * sec; AppManager must return a live activity.
	 */
	public static void CreateLocalNotification(final int sec, final String msg, final String actionName)
	{
		 Activity activity = AppManager.GetInstance().getActivity();
		 
    	Calendar cal = Calendar.getInstance( ); 
    	
    	cal.setTimeInMillis(System.currentTimeMillis());
    	cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    	
    	cal.add(Calendar.SECOND, sec);   
    	
    	Intent intent = new Intent(AppManager.GetInstance().getActivity(), AlarmReceiver.class);
		intent.putExtra("notification", msg);
		intent.setAction(actionName);
    	
    	// FLAG_UPDATE_CURRENT gives a pending alarm with the same action the new message.
    	PendingIntent sender = PendingIntent.getBroadcast( activity, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager am;
    	am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    	 
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	/**
	 * Finds the next hour:min:sec in GMT+8 on wall-clock time, then adds the delay to
	 * elapsedRealtime, because the repeating alarm runs on that clock. Example: at 21:00 GMT+8
	 * with a target of 20:00, today's 20:00 has passed, so a day is added and firstTime is
	 * elapsedRealtime plus 82800000 ms (23 hours).
	 */
	public static void CreateLocalNotificationDate(final int hour, final int min, final int sec, final String msg, final String actionName)
	{
		long firstTime=SystemClock.elapsedRealtime();
	    long systemTime=System.currentTimeMillis();
	    Activity activity = AppManager.GetInstance().getActivity();

	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(System.currentTimeMillis());
	    cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	    cal.set(Calendar.HOUR_OF_DAY, hour);
	    cal.set(Calendar.MINUTE, min);
	    cal.set(Calendar.SECOND, sec);  
	    cal.set(Calendar.MILLISECOND, 0);

	    long selectTime=cal.getTimeInMillis();  
	    
	    // 如果現在時間大於 set 的時間,則時間加一天
	    if(systemTime > selectTime) 
	    {
	        cal.add(Calendar.DAY_OF_MONTH, 1);
	 
	        selectTime=cal.getTimeInMillis();
	    }

	    firstTime += selectTime - systemTime;
	    
	    Intent intent = new Intent(AppManager.GetInstance().getActivity(), AlarmReceiver.class);
	    intent.putExtra("notification", msg);
	    // Tells onReceive to keep the repeating alarm.
	    intent.putExtra("daily", true);
		intent.setAction(actionName);

		// No FLAG_ONE_SHOT here, since the same PendingIntent has to fire every day.
		PendingIntent sender = PendingIntent.getBroadcast( activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Repeats every 24 hours, counted on elapsed realtime.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, sender);
	}
}
