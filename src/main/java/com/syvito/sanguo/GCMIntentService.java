/*
 * Receives GCM callbacks: the registration ID is handed to native code, and each incoming push
 * becomes a notification that opens the Sanguo activity. The text comes from the "message" extra,
 * falling back to "msg", and a push with neither is dropped. Each notification gets a fresh id
 * from the static counter, so pushes stack rather than replace each other.
 */
package com.syvito.sanguo;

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

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Incremented before each notify, so the first id is 1; it is static, so it restarts at 0 when
     * the process restarts.
     */
    static int notifId;

    /**
     * The base class receives the same sender id that getSenderIds returns.
     */
    public GCMIntentService() {
        // this call needed
        super(Sanguo.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context arg0, String registrationId) {
        // The registration id is passed to native code as it arrives.
        Sanguo.nativeRegisterNotificationsToken(registrationId);
        Log.v("onRegistered", registrationId);
    }

    /**
     * Registration errors are ignored.
     */
    @Override
    protected void onError(Context arg0, String arg1) {
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onMessage(Context context, Intent intent) {
         Bundle bundle = intent.getExtras();
        // A push with no extras produces no notification.
        if(bundle == null) 
        {
        	return;
        }

        String tickerText = bundle.getString("message");
        // An empty string counts as missing, just like null.
        if(tickerText == null || tickerText.equals(""))
        {
			tickerText = bundle.getString("msg");
	        if(tickerText == null || tickerText.equals(""))
	        {
	        	return;
	        }
        }

        Intent notificationIntent = new Intent(context, Sanguo.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        PackageManager pm = this.getApplicationContext().getPackageManager();
    	ApplicationInfo ai;
    	try {
    	    ai = pm.getApplicationInfo(this.getPackageName(), 0);
    	} catch (final PackageManager.NameNotFoundException e) {
    	    ai = null;
    	}
    	
    	// Title used when the application label cannot be looked up.
    	String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "\ufffd\u8210\ufffd\ufffd\u8a3e\u8a98");
 
        Notification notif = null;
        NotificationCompat.Builder builder = null;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	Notification.Builder builderJB = new Notification.Builder(context)
    		.setContentText(tickerText)
    		.setContentTitle(applicationName)
    		.setSmallIcon(R.drawable.icon)
    		.setAutoCancel(true)
    		.setContentIntent(contentIntent)
    		.setWhen(System.currentTimeMillis())
    		.setLights(0xFF00FFFF, 2000, 1000);

        	Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builderJB);
        	bigStyle.bigText(tickerText);
        	
            notif = bigStyle.build();
        }
        else 
        {
        	builder = new NotificationCompat.Builder(context)
        	.setContentText(tickerText)
        	.setContentTitle(applicationName)
        	.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.icon : android.R.drawable.ic_dialog_info))
        	.setAutoCancel(true)
        	.setContentIntent(contentIntent)       		
        	.setWhen(System.currentTimeMillis())
        	.setLights(0xFF00FFFF, 2000, 1000);
        	
        	notif = builder.build();
        }
        
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.defaults |= Notification.DEFAULT_VIBRATE;
        notif.ledARGB = 0xFFF9F046;
        notif.ledOnMS = 300; //Set led blink
        notif.ledOffMS = 3000; //Set led blink
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pre-increment gives the first push id 1 and the next id 2, with no tag, so each message
        // keeps its own notification.
        notificationManager.notify(++GCMIntentService.notifId, notif);
    }

    /**
     * Unregistration is ignored.
     */
    @Override
    protected void onUnregistered(Context arg0, String arg1) {
    }

    @Override
    protected String[] getSenderIds(Context context) {
        String ids[] = {Sanguo.SENDER_ID};
        return ids;
    }
}
