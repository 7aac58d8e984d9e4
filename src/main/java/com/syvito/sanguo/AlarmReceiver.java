/*
 * Turns a scheduled alarm broadcast into a status-bar notification that opens the Sanguo activity,
 * and then cancels that alarm. The text comes from the "notification" extra, and the title is the
 * application label, falling back to "Sanguo". API 16 and later use an expandable big-text
 * notification, while older versions use the compat builder. Any exception is caught and printed,
 * so a bad broadcast posts nothing instead of crashing the receiver.
 */
package com.syvito.sanguo;

import android.annotation.TargetApi;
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

public class AlarmReceiver extends BroadcastReceiver {
 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i("AlarmReveiver", "Notification Received");
        try 
        {
            // If the broadcast carries no extras, the next line throws and the catch at the end
            // swallows it, so no notification is posted.
            Bundle bundle = intent.getExtras();
            String tickerText = bundle.getString("notification");
 
            Intent notificationIntent = new Intent(context, Sanguo.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and flags 0 give every notification from this receiver the same
            // PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
 
            Notification notif;
            
            PackageManager pm = context.getPackageManager();
        	ApplicationInfo ai;
        	try {
        	    ai = pm.getApplicationInfo(context.getPackageName(), 0);
        	} catch (final PackageManager.NameNotFoundException e) {
        	    ai = null;
        	}
        	
        	// getApplicationLabel returns a CharSequence, which the cast turns into a String.
        	String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Sanguo");
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
            	Notification.Builder builder = new Notification.Builder(context)
        		.setContentText(tickerText)
        		.setContentTitle(applicationName)
        		.setSmallIcon(R.drawable.icon)
        		.setAutoCancel(true)
        		.setContentIntent(contentIntent)
        		.setWhen(System.currentTimeMillis());

            	// Big-text style lets long text expand beyond one line.
            	Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
            	bigStyle.bigText(tickerText);

	            notif = bigStyle.build();
            }
            else
            {
            	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            	.setContentText(tickerText)
            	.setContentTitle(applicationName)
            	.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon : android.R.drawable.ic_dialog_info))
            	.setAutoCancel(true)
            	.setContentIntent(contentIntent)       		
            	.setWhen(System.currentTimeMillis());
            	
            	notif = builder.build();
            }  

            // Sound, vibration and a yellow LED blinking 300 ms on and 3000 ms off are added after
            // the build.
            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;
            notif.ledARGB = 0xFFF9F046;
            notif.ledOnMS = 300; //Set led blink
            notif.ledOffMS = 3000; //Set led blink
            
            notif.flags |= Notification.FLAG_SHOW_LIGHTS;

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The text is the tag and the id is 0, so an alarm with the same text replaces its
            // earlier notification while different texts stack.
            notificationManager.notify(tickerText, 0, notif);

            // FLAG_NO_CREATE only looks up an existing PendingIntent matching this intent and
            // request code 0, which is the one that fired. Both the alarm and the PendingIntent
            // are then cancelled; a null result makes the cancel calls throw, and the catch
            // absorbs that.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);     
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
 
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
	}
	
}
