/*
 * Receives GCM registration results and push messages for the sender id in Sanguo. A new
 * registration id goes to native code through Sanguo.nativeRegisterNotificationsToken. A push
 * whose message or msg extra is non-empty becomes a system notification that opens the Sanguo
 * activity. A static counter gives each notification its own id.
 */
package com.tencent.tmgp.gumimjsg;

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

import com.syvito.sanguo.Sanguo;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService 
{
	/**
	 * Incremented before each notify, so the first push uses id 1; it restarts at 0 when the
	 * process restarts.
	 */
	static int notifId = 0;
	
    public GCMIntentService() {
        // The constructor and getSenderIds both supply Sanguo.SENDER_ID, the same id onCreate
        // registers with.
        super(Sanguo.SENDER_ID);
    }

    @Override
    protected void onError(Context arg0, String arg1) {
        
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onMessage(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        // Pushes without extras are ignored.
        if( extras != null ) {
           String msg = extras.getString("message");
           // The text comes from message, or from msg when message is missing or empty; if both
           // are empty, nothing is shown.
           if(msg == null || msg.equals("") ) {
                msg = extras.getString("msg");
           }
           
           if( msg != null && !msg.equals("") ) {
        	   
        	   Intent notificationIntent = new Intent(context, Sanguo.class);

               notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               
               // Tapping opens Sanguo; NEW_TASK is required because the service has no activity
               // task.
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
               
               //---取得app的資訊---
               PackageManager pm = getApplicationContext().getPackageManager(); 
               ApplicationInfo ai;
               try { 
                  ai = pm.getApplicationInfo(getPackageName(), 0); 
               } catch (final PackageManager.NameNotFoundException e) {
                  ai = null; 
               } 
               
               // The title falls back to "Sanguo" when the package lookup fails.
               final String applicationName = (String)(ai != null ? pm.getApplicationLabel(ai) : "Sanguo"); 

               Notification notification;
      		// Same split as AlarmReceiver: expandable big text from Jelly Bean on, the compat
      		// builder below it, and a system icon before Honeycomb.
      		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                   Notification.Builder builder = new Notification.Builder(context)
                           .setContentText(msg)
                           .setContentTitle(applicationName)
                           .setSmallIcon(R.drawable.goldthum)
                           .setAutoCancel(true)
                           .setContentIntent(contentIntent)
                           .setWhen(System.currentTimeMillis())
                           .setLights(0xFF00FFFF, 2000, 1000);

                   notification = new Notification.BigTextStyle(builder)
                           .bigText(msg)
                           .build();
               }
       		else{
                   NotificationCompat.Builder builder = new NotificationCompat.Builder(context)  
                   .setContentText(msg)
                   .setContentTitle(applicationName)
                   .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.goldthum : android.R.drawable.ic_dialog_info)
                   .setAutoCancel(true)
                   .setContentIntent(contentIntent)
                   .setWhen(System.currentTimeMillis())
                   .setLights(0xFF00FFFF, 2000, 1000);

                   notification = builder.build();
       		}

               // The LED fields assigned here replace the colour and timing given to setLights;
               // sound and vibration use the system defaults.
               notification.defaults |= Notification.DEFAULT_SOUND;
               notification.defaults |= Notification.DEFAULT_VIBRATE;
               notification.ledARGB = 0xFFF9F046;
               notification.ledOnMS = 300;
               notification.ledOffMS = 3000;
               notification.flags |= Notification.FLAG_SHOW_LIGHTS;

               NotificationManager notificationManager = (NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE);

               // Posted without a tag and with a fresh id, so pushes never replace each other,
               // unlike AlarmReceiver's tag-based notify.
               notificationManager.notify(++notifId, notification);		       		
           }
        }
    }
    
    @Override
    protected String[] getSenderIds(Context context) {
    	String[] senderId = new String[1];
    	senderId[0]=Sanguo.SENDER_ID;
    	return senderId;
    }

    @Override
    protected void onRegistered(Context context, String registrationId) 
    {
        // Delivers the id that GCMRegistrar.register requested in Sanguo.onCreate; native code
        // gets it through the same call onCreate uses when an id was already stored.
        Sanguo.nativeRegisterNotificationsToken(registrationId);
        Log.v("onRegistered", registrationId);
    }

    @Override
    protected void onUnregistered(Context arg0, String arg1) 
    {
    }
}
