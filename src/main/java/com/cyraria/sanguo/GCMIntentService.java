/*
 * Receives push messages through the GCM base service and shows each one as its own notification.
 * The base class calls onRegistered with the device's registration id, which is handed to native
 * code through Sanguo. It calls onMessage with each pushed payload, which takes the text from the
 * "message" extra, falling back to "msg". onMessage then posts a notification that opens the
 * Sanguo activity, and the static counter gives every posted notification a new id. Errors and
 * unregistration are ignored.
 */
package com.cyraria.sanguo;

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

public class GCMIntentService  extends GCMBaseIntentService {
	/**
	 * Shared by every instance in the process, and starts again at 0 when the process restarts. It
	 * is incremented before each post, so the first id is 1.
	 */
	static int notifId = 0;
	
	public GCMIntentService() {
		// The same single sender id is also returned by getSenderIds.
		super(Sanguo.SENDER_ID);
	}
	
	@Override
	protected String[] getSenderIds(Context arg0) {
		String str[] = { Sanguo.SENDER_ID};
		return str;
	}
	
	@Override
	protected void onError(Context context, String error) {
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			String message = extras.getString("message");
			// An empty or missing "message" extra falls back to "msg". If that is also null or
			// empty, nothing is posted.
			if(null == message || message.equals(""))
			{
				message = extras.getString("msg");
			}
			
			if (null != message && false == message.equals(""))
			{
		        Intent notificationIntent = new Intent(context, Sanguo.class);
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        PendingIntent contentIntent = PendingIntent.getActivity(
		        		context, 0, notificationIntent, 0);
	
		        ApplicationInfo ai = null;
		        final PackageManager pm = getApplicationContext().getPackageManager();
		        try {
					ai = pm.getApplicationInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {}
		        
		        // When the package lookup fails, ai stays null and a fixed title string is used.
		        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "\ufffd\u8210\ufffd\ufffd\u8a3e\u8a98");
		        Notification notification = null;
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		      	    Notification.Builder nb = new Notification.Builder(context)
		      	    		.setContentText(message)
		      	    		.setContentTitle(applicationName)
		      	    		.setSmallIcon(R.drawable.icon)
		      	    		.setAutoCancel(true)
		      	    		.setContentIntent(contentIntent)
		      	    		.setWhen(System.currentTimeMillis())
		      	    		.setLights(0xFF00FFFF, 2000, 1000);
		      	    notification = new Notification.BigTextStyle(nb)
		      	    		.bigText(message)
		      	    		.build();
		      	}else{
		      		NotificationCompat.Builder ncb = new NotificationCompat.Builder(context)
		      				.setContentText(message)
		    				.setContentTitle(applicationName)
		    				.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon : android.R.drawable.ic_dialog_info)
		    				.setAutoCancel(true)
		    				.setContentIntent(contentIntent)
		    				.setWhen(System.currentTimeMillis())
		    				.setLights(0xFF00FFFF, 2000, 1000);
		        	notification = ncb.build();
		      	}
		        
		        notification.defaults |= Notification.DEFAULT_SOUND;  
		        notification.defaults |= Notification.DEFAULT_VIBRATE;  
		        // These field writes replace the light values passed to setLights, so the LED ends
		        // up 300 ms on and 3000 ms off. FLAG_SHOW_LIGHTS is needed for them to apply.
		        notification.ledARGB = 0xfff9f046;  
		        notification.ledOnMS = 300;  
		        notification.ledOffMS = 3 * 1000;  
		        notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
		      	 
		        NotificationManager notificationManager = 
		        		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		        notifId++;
		        
		        notificationManager.notify(notifId, notification);
 			}			
		}
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		// Calling this static native method initializes the Sanguo class, whose static block loads
		// the native library first.
		Sanguo.nativeRegisterNotificationsToken(regId);
		
		Log.v("onRegistered", regId);
	}
	@Override
	protected void onUnregistered(Context context, String regId) {
	}

}
