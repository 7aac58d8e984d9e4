/*
 * Hosts the Cocos2d-x game as an Android activity and offers public helpers for opening URLs and
 * an embedded WebView, reading device name, version, memory and storage figures, building a device
 * UUID and scheduling a local alarm. onCreate must run first, because it stores the activity in
 * the static mContext that several helpers read. onCreate also sets up store purchases, GCM push
 * registration and Crittercism crash reporting. The push token reaches native code either straight
 * from onCreate or later through GCMIntentService.onRegistered. Back-key presses go to native
 * code, and activity results go to the purchase helper, before default handling.
 */
package com.syvito.sanguo;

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
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.google.android.gcm.GCMRegistrar;
import com.syvito.purchase.GoogleStorePurchase;
import com.tencent.tmgp.gumimjsg.AlarmReceiver;

import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Sanguo extends Cocos2dxActivity
{
	/**
	 * Passed to GCMRegistrar.register in onCreate, and to the base service by GCMIntentService in
	 * its constructor and getSenderIds.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Set to the activity in onCreate and read by launchUrl, getInstance, getDeviceId_2,
	 * getAvailableMemory, createLocalNotification and openWebView; it starts null, so those calls
	 * throw NullPointerException if made before onCreate.
	 */
	private static Context mContext = null;
	
	/**
	 * The embedded page now shown, or null after removeWebView has run; it is only read or written
	 * inside runnables posted to the UI thread.
	 */
	private WebView mWebView;
	/**
	 * Full-screen layout added over the GL view in onCreate; openWebView and removeWebView put the
	 * WebView into it and take it out.
	 */
	private LinearLayout mWebLayout;

	static final String DISPLAY_MESSAGE_ACTION = "com.syvito.sanguo.DISPLAY_MESSAGE";
    /**
     * Registered for DISPLAY_MESSAGE_ACTION in onCreate and unregistered in onDestroy; its
     * onReceive does nothing with the broadcast.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
    /**
     * Passed as the app id to Crittercism.initialize in onCreate.
     */
    public static final String CRASH_SENDER_ID = "000000000000000000000000";
    
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before the rest of onCreate, because getDeviceId_2 at the end reads it.
		mContext = this;
		
		mWebLayout = new LinearLayout(this);
		
		// addContentView layers this layout on top of the Cocos2dx view instead of replacing it.
		addContentView(mWebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
		// A failing purchase setup is only logged, so startup carries on without it.
		try {
			GoogleStorePurchase.GetInstance().init(this, base64EncodedPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 创建Google消息推送的Broadcase Receiver，用于显示消息
		registerReceiver(mReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
		
		// 注册消息推送
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);

			// Get GCM registration id
			String strRegId = GCMRegistrar.getRegistrationId(this);
			Log.i("Sanguo", "RegId" + strRegId);
			// An empty id means GCMRegistrar has none stored. Registering starts an asynchronous
			// request whose id arrives in GCMIntentService.onRegistered, which hands it to native
			// code. A stored id goes to native code at once.
			if (strRegId.equals("")) 
			{
				// Automatically registers application on startup.
				Log.i("Sanguo",  "GCMRegistrar" + SENDER_ID);
				GCMRegistrar.register(this, SENDER_ID);
			}
			else
			{
				nativeRegisterNotificationsToken(strRegId);
			}
		}catch (Exception ex) {
			// The device and manifest checks throw when push support is missing; the exception is
			// logged and startup continues.
			ex.printStackTrace();
		}
		
		CrittercismConfig config = new CrittercismConfig(); 
		// NDK crash reporting is switched on so crashes inside the native library are reported as
		// well.
		config.setNdkCrashReportingEnabled(true);
		Crittercism.initialize(getApplicationContext(), CRASH_SENDER_ID, config);
		// Uses the UUID from getDeviceId_2 as the crash-report user name; this needs mContext,
		// which was set at the top.
		Crittercism.setUsername(getDeviceId_2());
	}
	
	/**
	 * Undoes onCreate's registerReceiver; unregistering a receiver that was never registered
	 * throws, so the two calls must stay paired.
	 */
	protected void onDestroy() {    
	    // Unregister Broadcast Receiver
        unregisterReceiver(mReceiver);
        
        GCMRegistrar.onDestroy(this);
        
        super.onDestroy();
	}
	
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// The config chooser below asks for red 5, green 6, blue 5, alpha 0, depth 16 and stencil
    	// 8 bits, in that argument order.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Sanguo should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }	
	
	/**
	 * Opens url in whatever app handles ACTION_VIEW for it; mContext is the activity itself, so
	 * the intent needs no NEW_TASK flag.
	 */
	public static void launchUrl(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mContext.startActivity(i);
	}

	/**
	 * Casts the stored context back to the activity; returns null before onCreate.
	 */
	public static Sanguo getInstance()
	{
		return (Sanguo)mContext;
	}
	
    static {
        // Loads libsanguo when the class is first used, before any of the native methods below can
        // be called.
        System.loadLibrary("sanguo");
    }
    
	/**
	 * Implemented in the native library; receives the GCM registration id, either from onCreate or
	 * from GCMIntentService.onRegistered.
	 */
	public static native void nativeRegisterNotificationsToken(String strToken);
	/**
	 * Returns true when the native side consumed a back press; see onKeyDown.
	 */
	public static native boolean onNativeBackHandle();
	
	/**
	 * May be called from any thread, because the view work is posted to the UI thread. Each call
	 * makes a new WebView in place of the one still shown, if any.
	 */
	public void openWebView(final String url, final int x, final int y, final int width, final int height)
	{
		runOnUiThread(new Runnable() {
			
			@SuppressLint("SetJavaScriptEnabled") @Override
			public void run() {
				Log.d("openWebView", "openWebView  x:" + x + ":y:" + y);
				// On the UI thread, removeWebView runs at once.
				removeWebView();
				mWebView = new WebView(mContext);
				mWebLayout.addView(mWebView);
				
				// addView gave the WebView LinearLayout params, so this cast holds. Sizes are in
				// pixels, and the margins shift the view 2 px from (x, y): x=100, y=50 gives
				// leftMargin 102 and topMargin 52.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mWebView.getLayoutParams();
				linearParams.leftMargin = x + 2;
				linearParams.topMargin = y + 2;
				linearParams.width = width;
				linearParams.height = height;
				mWebView.setLayoutParams(linearParams);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setSupportZoom(true); 
				mWebView.getSettings().setBuiltInZoomControls(true);
				// Caching is off in both forms, so each open fetches the page fresh from the
				// network.
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebView.getSettings().setAppCacheEnabled(false);
				mWebView.loadUrl(url);
				mWebView.requestFocus();
				// Returning false lets this WebView load clicked links itself instead of handing
				// them to another app; the callback only logs them.
				mWebView.setWebViewClient(new WebViewClient() {
				    @Override  
				    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				    	Log.d("shouldOverrideUrlLoading", "openWebView shouldOverrideUrlLoading:" + url + "x:" + x + ":y:" + y);
				        return false;
				    }
				});
			}
		});
	}
	
	/**
	 * Can be called from any thread, since the work is posted to the UI thread; the field is
	 * cleared after destroy so openWebView never reuses a destroyed view.
	 */
	public void removeWebView()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Nothing to do once the view is gone, so a second call leaves the destroyed view alone.
				if (mWebView == null) return;
				mWebLayout.removeView(mWebView);
				mWebView.destroy();
				mWebView = null;
			}
		});
	}
	
	/**
	 * Avoids repeating the maker: manufacturer "htc" with model "htc One" gives "Htc One", while
	 * "samsung" with "SM-G900F" gives "Samsung SM-G900F".
	 */
	public static String getDeviceName() 
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) 
			return capitalize(model);
		else 
			return capitalize(manufacturer) + " " + model;
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty input yields
	 * an empty string.
	 */
	private static String capitalize(String s) 
	{
		if (s == null || s.length() == 0)
			return "";
		
		char first = s.charAt(0);
		if (Character.isUpperCase(first))
			return s;
		else
			return Character.toUpperCase(first) + s.substring(1);
	} 
	
	public static String getDeviceVersion() 
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getDevicePlatform()
	{
		return Build.DEVICE;
	}
	
	/**
	 * Builds a UUID string from hash codes of the telephony device id, the build serial,
	 * ANDROID_ID, the Bluetooth address and a digit string made from Build field lengths; onCreate
	 * uses it as the crash-report user name.
	 */
	public static String getDeviceId_2()
	{
		TelephonyManager tManage = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
		
		String tmDevice = "" + tManage.getDeviceId();
		String tmSerial = "" + android.os.Build.SERIAL;
		String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		// Nine digits follow "35", each one a Build field's length mod 10; for example, a BOARD of
		// length 13 adds the digit 3.
		String devIdShort = "35" +
		        Build.BOARD.length() % 10 + Build.CPU_ABI.length() % 10 + 
		        Build.DEVICE.length() % 10 + Build.HOST.length() % 10 + 
		        Build.MANUFACTURER.length() % 10 + Build.PRODUCT.length() % 10 + 
		        Build.MODEL.length() % 10 + Build.TAGS.length() % 10 + 
		        Build.TYPE.length() % 10;
		
		String btMac = "";
		
		// btMac stays empty on devices without a Bluetooth adapter.
		if(BluetoothAdapter.getDefaultAdapter()!=null)
		btMac = BluetoothAdapter.getDefaultAdapter().getAddress();
		
		String androidHashCode =  androidId!=null? androidId : "";
		String btmacHash =  btMac!=null? btMac : "";
		String devIdShortHash = devIdShort!=null ? devIdShort : "";
		String tmDeviceHash = tmDevice!=null ? tmDevice : "";
		String tmSerialHash = tmSerial!=null ? tmSerial : "";
		
		
		long uuidHi = (androidHashCode.hashCode()<<32)| btmacHash.hashCode() | (devIdShortHash.hashCode()<<32);
		
		// The cast to long puts the device-id hash in the upper 32 bits; the serial hash is then
		// ORed in.
		long uuidLo = ((long)tmDeviceHash.hashCode() << 32) | tmSerialHash.hashCode(); 
		
		UUID deviceUuid = new UUID(uuidHi,uuidLo);
		
		return deviceUuid.toString();
	}
	
	/**
	 * Reports the system's available memory in megabytes: availMem of 536870912 bytes gives 512.0.
	 */
	public static double getAvailableMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// unit Mega bytes
		return mi.availMem / 1048576f;
	}
	
	/**
	 * Counts only native heap in use, not the Java heap, on the same megabyte scale as
	 * getAvailableMemory.
	 */
	public static double getUsedMemory()
	{
		// unit Mega bytes
		return Debug.getNativeHeapAllocatedSize() / 1048576f;
	}
	
	public static String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	
    /**
     * Returns free bytes on external storage. It falls back to the data partition when that figure
     * is zero or less, and to the default when a size computed from positive block figures comes
     * out negative.
     */
    public static double getFreeStorageByte() 
	{
    	// Equals Integer.MAX_VALUE.
    	double lFreeBytes = 2147483647; // 2GB
    	
    	Log.d("SANGUO", "getFreeStorageByte");

    	// SDCard
    	StatFs sdcard = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Multiplied as longs, so storage past 2 GB keeps its size.
		long lBytesAvailable = (long)sdcard.getAvailableBlocks() * (long)sdcard.getBlockSize();
        	
		Log.d("SANGUO", "getFreeStorageByte sdcard size available: " + lBytesAvailable +
	  			" bytes, blocks: " + sdcard.getAvailableBlocks() + ", block size: " + sdcard.getBlockSize());
		
		// a negative size from valid blocks keeps the 2GB default
		if( sdcard.getAvailableBlocks() <= 0 || sdcard.getBlockSize() <= 0 || lBytesAvailable >= 0)
		{
			// check phone available storage
			if( lBytesAvailable <= 0)
			{
				// Only reached when the external figure is zero or less.
				StatFs phone = new StatFs(Environment.getDataDirectory().getPath());
				lBytesAvailable = (long)phone.getAvailableBlocks() * (long)phone.getBlockSize();
		        	
				Log.d("SANGUO", "getFreeStorageByte phone size available: " + lBytesAvailable +
			  			" bytes, blocks: " + phone.getAvailableBlocks() + ", block size: " + phone.getBlockSize());
				
		        if( phone.getAvailableBlocks() > 0 && phone.getBlockSize() > 0 && lBytesAvailable < 0)
		        {
		        	return lFreeBytes;
		        }
			}
			// Example: 1000 free blocks of 4096 bytes on external storage give 4096000 here.
			lFreeBytes = lBytesAvailable;
        }
		
		return lFreeBytes;
	}
    
    /**
     * The alarm fires sec seconds from now. It shares request code 0 and the AlarmReceiver
     * component with the other schedulers, so intents that match in action and component replace
     * each other, the newest message included.
     */
    public static void createLocalNotification(final int sec, final String msg, final String actionName)
    {
    	Log.i("Sanguo", "createLocalNotification");
    	
    	Calendar cal = Calendar.getInstance( );  
    	cal.add(Calendar.SECOND, sec);   
    	
    	Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("notification", msg);
		intent.setAction(actionName);
    	
    	// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
    	PendingIntent sender = PendingIntent.getBroadcast( mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager am;
    	am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    	 
    	// RTC_WAKEUP counts in wall-clock time and wakes a sleeping device. The intent has no
    	// daily extra, so AlarmReceiver cancels the alarm after showing it.
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back-key event reaches native code, not auto-repeats; if native returns
		// false, the activity's default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(onNativeBackHandle())
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
    
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase helper sees every result first; only results it does not claim reach the
		// default handling.
		if (!GoogleStorePurchase.GetInstance().handleActivityResult(requestCode, resultCode, data))
	 	{
	 		super.onActivityResult(requestCode, resultCode, data);
        }
	}
}
