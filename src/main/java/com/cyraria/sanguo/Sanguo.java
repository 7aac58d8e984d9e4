/*
 * Hosts the cocos2d-x game activity and gathers the Java services around it: an overlay web view,
 * store purchases, GCM push registration, crash reporting, device and memory queries, and
 * alarm-based local notifications. onCreate stores the activity in the static mContext, which
 * every static helper reads, so those helpers need onCreate to have run first. Registration tokens
 * reach native code either from onCreate directly or later from GCMIntentService. Web view changes
 * are posted to the UI thread.
 */
package com.cyraria.sanguo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.google.android.gcm.GCMRegistrar;
import com.cyraria.purchase.GoogleStorePurchase;

import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Sanguo extends Cocos2dxActivity{
    
	public static final String CRASH_SENDER_ID = "000000000000000000000000";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Set in onCreate and read by the static helpers and the web view code. Until then, those
	 * calls throw NullPointerException.
	 */
	private	static	Context mContext = null;
	
	public static native void nativeRegisterNotificationsToken(String regId);
	
	static final String DISPLAY_MESSAGE_ACTION ="com.cyraria.sanguo.DISPLAY_MESSAGE";

    /**
     * Registered for DISPLAY_MESSAGE_ACTION in onCreate and unregistered in onDestroy. Its handler
     * does nothing with the broadcast.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
	/**
	 * A layout placed over the game view, into which openWebView puts at most one WebView.
	 */
	private LinearLayout 	mWebLayout;
	private WebView 	 	mWebView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	mContext = this;
    	
    	//WEB VIEW
    	mWebLayout = new LinearLayout(this);
    	// addContentView adds the layout on top of the existing content rather than replacing it,
    	// so the game view stays underneath.
    	this.addContentView(mWebLayout, 
    			new LinearLayout.LayoutParams(
    					ViewGroup.LayoutParams.FILL_PARENT, 
    					ViewGroup.LayoutParams.FILL_PARENT));
    	
    	//GooglePlay
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // A failure in purchase setup is only printed, so the game still starts without the store.
        try
        {
        	GoogleStorePurchase.GetInstance().init(this, base64EncodedPublicKey);
        }
        catch(Exception e)
        {
        	e.printStackTrace();            
        }
        
        //GCM
        registerReceiver(mReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));

        try
        {
	        // These checks throw when the device or the manifest cannot use GCM. The catch lets
	        // startup continue without push.
	        GCMRegistrar.checkDevice(this);
	        GCMRegistrar.checkManifest(this);

	        final String regId = GCMRegistrar.getRegistrationId(this);   
	
	        Log.i("Sanguo", "RegId" + regId);
	        
	        // An empty id means the device is not registered yet. register runs in the background,
	        // and the id arrives in GCMIntentService.onRegistered, which forwards it the same way
	        // the else branch does.
	        if (regId.equals("")) {
	        	
		        Log.i("Sanguo", "GCMRegistrar" + SENDER_ID);
	        	GCMRegistrar.register(this, SENDER_ID);
	        	
	        } else {
		        // Device is already registered on GCM
		        nativeRegisterNotificationsToken(regId);
	        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        //CrashReport Service

        boolean shouldLogNdkCrash = true;
        final CrittercismConfig config = new CrittercismConfig();
        config.setNdkCrashReportingEnabled(shouldLogNdkCrash);
        Crittercism.initialize(getApplicationContext(), CRASH_SENDER_ID, config);
        // getDeviceId_2 reads mContext, so this call must stay after mContext is set above.
        Crittercism.setUsername(Sanguo.getDeviceId_2()); 		
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mReceiver);
        
        GCMRegistrar.onDestroy(this);

        super.onDestroy();
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// The chooser asks for 5/6/5 red, green and blue bits, no alpha, a 16-bit depth buffer and
    	// an 8-bit stencil buffer.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Sanguo should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return glSurfaceView;
    }

	static {
	    // Runs when the class initializes, so the library is loaded before any native method here
	    // is called.
	    System.loadLibrary("sanguo");
    }
	
	public static void launchUrl(final String s)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		mContext.startActivity(i);
	}
	
	public static Sanguo getInstance()
	{
		return (Sanguo)(mContext);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	public void openWebView(final String url, final int x, final int y, final int width, final int height)
	{
		// The work runs on the UI thread because views may only be changed there. The margins
		// place the view at x+2, y+2 inside the layout, with the given size.
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
		    	// Only one web view field is kept, so an earlier view still shown is removed first;
		    	// on the UI thread, removeWebView runs at once.
		    	removeWebView();
		    	mWebView = new WebView(mContext);
		    	
		    	mWebLayout.addView(mWebView);

		    	// addView gave the view LinearLayout params, so this cast only holds after the
		    	// view has been added.
		    	LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWebView.getLayoutParams();
		    	llp.leftMargin = x+2;
		    	llp.topMargin = y+2;
		    	llp.width = width;
		    	llp.height = height;	    	
		    	mWebView.setLayoutParams(llp);
		    	
		    	mWebView.getSettings().setJavaScriptEnabled(true);
		    	mWebView.getSettings().setSupportZoom(true);
		    	mWebView.getSettings().setBuiltInZoomControls(true);
		    	mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    	mWebView.getSettings().setAppCacheEnabled(false);
		    	mWebView.loadUrl(url);
		    	mWebView.requestFocus();
		    	// Returning false keeps link navigation inside this WebView instead of handing it
		    	// to another app.
		    	mWebView.setWebViewClient(new WebViewClient() {   
		    		@Override
		    		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		    			return false;
		    		}   
        		});
            }
        });
	}

	public void removeWebView()
	{
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Nothing to do once the view is gone, so a second call leaves the destroyed view alone.
            	if (mWebView == null) return;
            	mWebLayout.removeView(mWebView);
            	mWebView.destroy();
            	mWebView = null;
            }
        });
		
	}
	
	/**
	 * A model that already starts with the manufacturer name (case-sensitive) skips the prefix.
	 * For example, manufacturer "maker" with model "Z10" gives "Maker Z10", and model "maker Z10"
	 * gives "Maker Z10" too.
	 */
	public static String getDeviceName(){
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    
	    if (model.startsWith(manufacturer)){
	      return capitalize(model);
	    }else {
	      return capitalize(manufacturer) + " " + model;
	    }
	}  
	
	/**
	 * Null or empty input yields an empty string. Only the first character is uppercased, so
	 * "phone" becomes "Phone".
	 */
	private static String capitalize(String s){
	    if (s == null || s.length() == 0){
	      return "";
	    }
	    
	    char first = s.charAt(0);
	    
	    if (Character.isUpperCase(first)){
	      return s;
	    }else{
	      return Character.toUpperCase(first) + s.substring(1);
	    }
	}  

	public static String getDeviceVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDevicePlatform()
	{
		return Build.DEVICE;
	}
	
	public static String getDeviceId_2()
	{
		// The "" + prefixes below turn null values into the text "null", so each hashCode call has
		// a string to work on.
		final String tmDevice, tmSerial, androidId, btMac, devIdShort;
		
		TelephonyManager tManage = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE); 
        tmDevice = "" + tManage.getDeviceId();
       
        tmSerial = "" + android.os.Build.SERIAL;  
        androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),  
                android.provider.Settings.Secure.ANDROID_ID);
        
        //11 digits
        devIdShort = "35" + 
                Build.BOARD.length()%10+ Build.CPU_ABI.length()%10 +
                Build.DEVICE.length()%10+ Build.HOST.length()%10 +
                Build.MANUFACTURER.length()%10+ Build.PRODUCT.length()%10 +
                Build.MODEL.length()%10+ Build.TAGS.length()%10 +
                Build.TYPE.length()%10; 
        
        // devIdShort above is "35" plus nine digits, each a Build field's length mod 10, giving 11
        // characters; a 12-character BOARD adds 2. Without a Bluetooth adapter, the MAC part is
        // empty.
        if(BluetoothAdapter.getDefaultAdapter() != null) {
            btMac = BluetoothAdapter.getDefaultAdapter().getAddress();
        }else{
        	btMac = "";
        }
        
        // The UUID is built only from hash codes of the gathered strings, so the same inputs give
        // the same string on every call.
        long most = androidId.hashCode() << 32 
        		| btMac.hashCode() | 
        		devIdShort.hashCode() << 32;
        long least = (long)tmDevice.hashCode() << 32 | tmSerial.hashCode();
        UUID deviceUuid = new UUID(most, least);  
  
        return deviceUuid.toString();		
	}


	public static double getAvailableMemory()
	{
		 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();     
		 ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);     
		 activityManager.getMemoryInfo(mi);     
		 // Bytes divided by 1048576 give mebibytes; 536870912 bytes available returns 512.0.
		 return mi.availMem/(1024*1024.0f); 
	}

	public static double getUsedMemory()
	{
		return Debug.getNativeHeapAllocatedSize()/(1024*1024.0f); 
	}

	public static String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void createLocalNotification(int timeSec, String msg, String key)
	{
		Log.i("Sanguo", "createLocalNotification");
		
		Calendar cal = Calendar.getInstance();
		// The fire time is now plus timeSec seconds. With zero or negative values the time is
		// already past, and AlarmManager delivers such alarms right away.
		cal.add(Calendar.SECOND, timeSec);
		
		Intent intent = new Intent(mContext, AlarmReceiver.class);
  
		intent.putExtra("notification", msg);
  
		// The key is the intent action. Alarms with the same key match the same PendingIntent, and
		// the message extra does not take part in that match; FLAG_UPDATE_CURRENT gives it the new one.
		intent.setAction(key);  
   
		// Request code 0 for every key means only the action tells alarms apart. FLAG_ONE_SHOT
		// lets this PendingIntent be sent once.
		PendingIntent sender = PendingIntent.getBroadcast(mContext,  
                0,  
                intent,  
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );  
  
		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);  
		// RTC_WAKEUP wakes the device at the wall-clock time. The broadcast reaches AlarmReceiver,
		// which shows the text and cancels this PendingIntent.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bIsStorePurchase = false;
	    
	    bIsStorePurchase = GoogleStorePurchase.GetInstance().handleActivityResult(requestCode, resultCode, data);
	    
	    // Pass the result on to super if the purchase helper didn't handle it
	    if (!bIsStorePurchase) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	} 
		
}
