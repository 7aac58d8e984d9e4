/*
 * Turns a scheduled alarm broadcast into a status-bar notification. Sanguo.createLocalNotification
 * puts the text in the "notification" extra and the key in the intent action. onReceive reads the
 * text, posts a notification that opens the Sanguo activity when tapped, then cancels the alarm's
 * PendingIntent. Any exception in the handler is printed, and the broadcast ends without a
 * notification.
 */
package com.cyraria.sanguo;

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
    public void onReceive(Context context, Intent intent) {   
        Log.i("AlarmReveiver", "Notification Received");
        
        try
        {
	        Bundle bundle = intent.getExtras();
	        // A missing extras bundle throws here and lands in the catch below, so nothing is
	        // shown.
	        String msg = bundle.getString("notification");
	
	        Intent notificationIntent = new Intent(context, Sanguo.class);
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PendingIntent contentIntent = PendingIntent.getActivity(
	        		context, 
	        		0, 
	        		notificationIntent, 
	        		0);
	        
	        ApplicationInfo ai = null;
	        final PackageManager pm = context.getPackageManager();
	        try {
				ai = pm.getApplicationInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {}
	        // If the package lookup fails, ai stays null and a fixed title is used instead of the
	        // app label.
	        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Sanguo");
	        Notification notification = null;
	        // On API 16 and up, BigTextStyle lets a long message expand past one line. Older
	        // versions use the support builder, and before API 11 they use a system info icon.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	      	    Notification.Builder nb = new Notification.Builder(context)
	      	    		.setContentText(msg)
	      	    		.setContentTitle(applicationName)
	      	    		.setSmallIcon(R.drawable.icon)
	      	    		.setAutoCancel(true)
	      	    		.setContentIntent(contentIntent)
	      	    		.setWhen(System.currentTimeMillis());
	      	    notification = new Notification.BigTextStyle(nb)
	      	    		.bigText(msg)
	      	    		.build();
	      	}else{
	      		NotificationCompat.Builder ncb = new NotificationCompat.Builder(context)
	      				.setContentText(msg)
	    				.setContentTitle(applicationName)
	    				.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon : android.R.drawable.ic_dialog_info)
	    				.setAutoCancel(true)
	    				.setContentIntent(contentIntent)
	    				.setWhen(System.currentTimeMillis());
	        	notification = ncb.build();
	      	}
	        
	        // Sound and vibration are added to the defaults. The LED fields only take effect
	        // together with FLAG_SHOW_LIGHTS, set below: 300 ms on, 3000 ms off.
	        notification.defaults |= Notification.DEFAULT_SOUND;  
	        notification.defaults |= Notification.DEFAULT_VIBRATE;  
	        notification.ledARGB = 0xfff9f046;  
	        notification.ledOnMS = 300;  
	        notification.ledOffMS = 3 * 1000;  
	        notification.flags |= Notification.FLAG_SHOW_LIGHTS; 

	        NotificationManager notificationManager = 
	        		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        // The message is the tag and the id is always 0. A second alarm with the same text
	        // replaces the earlier notification, while different texts stack.
	        notificationManager.notify(msg, 0, notification);
	        
	        // Cancel the alarm that delivered this broadcast
	        PendingIntent contentIntent2 = PendingIntent.getBroadcast(context, 0, 
	        		intent, PendingIntent.FLAG_NO_CREATE);
			
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(contentIntent2);
			contentIntent2.cancel();
        
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

        
    }  
	
}
