/*
 * Connects a Cocos2d-x game activity to Android services. init stores the activity and application
 * context and starts crash reporting. initGoogleService sets up store purchases and GCM push
 * registration, and onDestroy unregisters the receiver that initGoogleService registered. Static
 * getters report the device name, identity, network mode, memory, CPU share and free storage from
 * Build fields, system services and /proc files. Several of them reach the activity or context set
 * by init, so init must run before them. fillWindow adds image bars above and below the game view
 * on screens taller than 2:3, and native methods pass push tokens to native code.
 */
package com.syvito;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.google.android.gcm.GCMRegistrar;
import com.syvito.purchase.GoogleStorePurchase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppManager {
	/**
	 * Action that m_receiver is registered for in initGoogleService.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.tencent.tmgp.gumimjsg.DISPLAY_MESSAGE";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String GOOGLE_STORE_BASE64_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * App id passed to Crittercism.initialize in init.
     */
    public static final String CRASH_SENDER_ID = "000000000000000000000000";    // Crash用的 APPID

	/**
	 * Created eagerly at class load, so GetInstance never returns null, but its fields stay null
	 * until init.
	 */
	private static AppManager s_instance = new AppManager();
	private AppManager() {}
	
	public static AppManager GetInstance() {
		return s_instance;
	}
	
	/**
	 * Called from initGoogleService only when GCM already holds a non-empty registration id for
	 * this device.
	 */
	public static native void	NativeRegisterNotificationsToken(String token); // 注册通知的token
    public static native void	UserTokenOutOfTime();
    public static native boolean OnNativeBackHandle();  // Native 处理Back键
	
	private Cocos2dxActivity m_activity = null;
	/**
	 * Static so that the static GetDeviceNetWorkMode can use it. It stays null until init, and
	 * network queries made before init would then dereference null.
	 */
	private static Context m_appContext = null;
	
	/**
	 * Set true at the start of initGoogleService and cleared by either caught exception there.
	 * onDestroy unregisters the receiver only while it is true.
	 */
	private boolean m_initGoogleService = false;

	public void init(Cocos2dxActivity activity,Context appContext) {
		m_appContext = appContext;
		m_activity = activity;
        // 初始化 Crash 监控
        boolean ndkCrashReportingEnabled=true;
        CrittercismConfig config = new CrittercismConfig();
        config.setNdkCrashReportingEnabled(ndkCrashReportingEnabled);
        // Crash reporting starts with NDK crash capture on, so native crashes from the Cocos2d-x
        // side are reported too.
        Crittercism.initialize(m_appContext, CRASH_SENDER_ID, config);
        // GetDeviceId reads the activity through the singleton, so m_activity must be assigned
        // above before this call.
        Crittercism.setUsername(GetDeviceId());
	}

	/**
	 * Adds letterbox images for a 640x960 design. The game width is scaled to the screen width,
	 * and the leftover height is split into equal bars at the top and bottom. For example, on
	 * 720x1280 the scale is 720/640 = 1.125, the game uses 960*1.125 = 1080 px, and each bar gets
	 * (1280-1080)/2 = 100 px, sized 720x100.
	 */
	public void fillWindow(int resTopID, int resDownID) {
		//fill window
		int heightPixels , widthPixels ,fFillWidth, fFillHeight ;
		int  iNewHeight = 960;
		DisplayMetrics dm = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		Log.i("Sanguo","widthPixels" + widthPixels);
		Log.i("Sanguo","heightPixels" + heightPixels);
		// Aspect ratios within 0.1 of 1.5 (for example 640x960 or 480x800) get no bars at all.
		if (Math.abs((heightPixels/(float)widthPixels)-1.5f) > 0.1f) {
			float scaleX = (float)640 / widthPixels;
			float scaleY = (float)iNewHeight / heightPixels;
			// A smaller scaleX means the screen is relatively wider than 2:3. For example, on
			// 1536x2048 scaleX is 0.417 and scaleY is 0.469, so no bars are added.
			if (scaleX < scaleY) {
				return;
			}
			float scaleReal = 1/scaleX;
			fFillWidth = widthPixels;
			fFillHeight = (int)((heightPixels - iNewHeight*scaleReal) / 2);
			addView(resTopID,fFillWidth,fFillHeight,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			addView(resDownID,fFillWidth,fFillHeight,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}
	
	 /**
	  * Ignores every broadcast it receives. Its only role is to be the registered object that
	  * onDestroy must pass to unregisterReceiver.
	  */
	 private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
        	
         }
     };
     
     /**
      * Must follow init, because both the store setup and GCM use m_activity. A failure in the
      * purchase setup does not stop GCM setup. The receiver is registered whether or not the store
      * succeeded.
      */
     public void initGoogleService() {
    	 m_initGoogleService = true;
         	try {
         		GoogleStorePurchase.GetInstance().init(m_activity,GOOGLE_STORE_BASE64_PUBLIC_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				m_initGoogleService = false;
			}
         	// init GCM
         	m_activity.registerReceiver(m_receiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
         	try {
	    	      GCMRegistrar.checkDevice(m_activity);
	    	      GCMRegistrar.checkManifest(m_activity);
	    	      	final String regId = GCMRegistrar.getRegistrationId(m_activity);
	    	        Log.i("Sanguo", "RegId" + regId);
	    	      	// An empty id means GCM has no registration for this device yet, so
	    	      	// registration is started with the sender id. In that branch no token is
	    	      	// passed to native code here.
	    	      	if (regId.equals("")) {
	    	      		Log.i("Sanguo", "GCMRegistrar" + GCM_SENDER_ID);
	    	          GCMRegistrar.register(m_activity, GCM_SENDER_ID);
	    	      	}
	    	        else {
	    	        	NativeRegisterNotificationsToken(regId);
	    	        }
	    	      } 
	    	catch (Exception e) {
	    		e.printStackTrace();
	    		m_initGoogleService = false;
	    	    }       
     }
     
     /**
      * Pairs with registerReceiver in initGoogleService. It is skipped when init never ran or when
      * initGoogleService caught an exception.
      */
     public void onDestroy() {
    	 if (m_activity != null && m_initGoogleService) {
	    	 // unregister receiver
	    	 m_activity.unregisterReceiver(m_receiver);
    	 }
     }
     
     public  Cocos2dxActivity getActivity() {
    	 return m_activity;
     }
     
     /**
      * Upper-cases only the first character and leaves the rest as it is. For example, "samsung"
      * becomes "Samsung". Null or empty input gives "".
      */
     private static String capitalize(String s) {
		    if (s == null || s.length() == 0) {
		        return "";
		    }
		    char first = s.charAt(0);
		    if (Character.isUpperCase(first)) {
		        return s;
		    } else {
		        return Character.toUpperCase(first) + s.substring(1);
		    }
		}
     
     /**
      * The prefix test is case-sensitive. With MANUFACTURER "HTC" and MODEL "HTC One" the result
      * is "HTC One". With "samsung" and "GT-I9300" the result is "Samsung GT-I9300".
      */
     public static String GetDeviceName() {
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    if (model.startsWith(manufacturer)) {
		        return capitalize(model);
		    } else {
		        return capitalize(manufacturer) + " " + model;
		    }
     }
     
     public static String GetDeviceVersion() {
    	 return Build.VERSION.RELEASE;
     }
     
     public static String GetDevicePlatform() {
    	 return Build.DEVICE;
     }
     
     /**
      * Returns "NULL" when nothing is connected. It relies on the static context set by init.
      */
     public static String GetDeviceNetWorkMode() {
    	 
    	 // Checks run in the order WiFi, then 2G (EDGE, GPRS or CDMA), then mobile. Any other
    	 // mobile connection is reported as "3G".
    	 String deviceNetMode = "NULL";
         if (isWiFiActive(m_appContext)) {
             deviceNetMode = "WIFI";
         }else{
        	 if (is2G(m_appContext)) {
        		 deviceNetMode = "2G";
             }else {
        		 if(is3G(m_appContext)){
        			 deviceNetMode = "3G";
        	     }
             }
         }
         
         Log.d("->>>>>>>>>>>>>>>","deviceNetMode:"+deviceNetMode);
         return deviceNetMode;
     }

	/**
	 * Scans every network the ConnectivityManager reports, not only the active one. It matches the
	 * type name "WIFI" exactly and logs each entry as it scans.
	 */
	public static boolean isWiFiActive(Context inContext) {
         Context context = inContext.getApplicationContext();
         ConnectivityManager connectivity = (ConnectivityManager) context
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
         if (connectivity != null) {
             NetworkInfo[] info = connectivity.getAllNetworkInfo();
             if (info != null) {
                 for (int i = 0; i < info.length; i++) {
                     Log.d("->>>>>>>>>>>>>>>","info["+i+"].getTypeName()="+info[i].getTypeName()+"info["+i+"].isConnected()="+info[i].isConnected());
                     if (info[i].getTypeName().equals("WIFI")
                             && info[i].isConnected()) {
                         return true;
                     }
                 }
             }
         }
         return false;
     }
     /**
      * True for any active network of mobile type. The WiFi and 2G checks that run before it in
      * GetDeviceNetWorkMode decide the more specific cases.
      */
     public static boolean is3G(Context context) 
     {
         ConnectivityManager connectivityManager = 
             (ConnectivityManager) context.getSystemService(
                 Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
         if (activeNetInfo != null 
             && activeNetInfo.getType() == 
             ConnectivityManager.TYPE_MOBILE) 
         {
             return true;
         }

         return false;
     }
     /**
      * Looks only at the subtype of the active network and does not check its type. The three
      * subtypes tested are EDGE, GPRS and CDMA.
      */
     public static boolean is2G(Context context)
     {
     	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
     	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
     	if (activeNetInfo != null && (activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA))
     	{
     		return true;
     	}
     	return false;
     }
     	
     /**
      * Builds a UUID string from hashes of the telephony device id, serial, ANDROID_ID, a
      * Build-derived digit string and the Bluetooth address. The same inputs give the same string
      * on every call.
      */
     public static String GetDeviceId() {
    	    Activity activity = AppManager.GetInstance().getActivity();
             TelephonyManager tManage = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
             // String concatenation turns a null device id into the text "null", so this value is
             // never null.
             String tmDevice = ""+tManage.getDeviceId();
             String tmSerial = ""+Build.SERIAL;
             String androidId = ""+Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID); 
             // Produces "35" followed by nine digits, each the length modulo 10 of one Build
             // string. For example, a BOARD of "msm8960" contributes 7.
             String devIdShort = "35" +
                     Build.BOARD.length()%10+ Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
                     Build.HOST.length()%10 + Build.MANUFACTURER.length()%10 + Build.PRODUCT.length()%10 + 
                     Build.MODEL.length()%10+ Build.TAGS.length()%10 + Build.TYPE.length()%10; 
             String uuid = "";
             String btMac = "";
          	// btMac stays "" on devices without a Bluetooth adapter.
          	if (BluetoothAdapter.getDefaultAdapter () != null) {
          		btMac = BluetoothAdapter.getDefaultAdapter().getAddress();
          	}

             {
                 String androidHashCode = androidId!=null? androidId: "";
                 String btmacHash =  btMac!=null? btMac : "";
                 String devIdShortHash =  devIdShort!=null? devIdShort : "";
                 String tmDeviceHash =  tmDevice!=null? tmDevice : "";
                 String serialHash =  tmSerial!=null? tmSerial : "";
                 
                 // The most significant bits come from ORing the ANDROID_ID, Bluetooth and
                 // Build-digit hashes. The least significant bits put the telephony hash in the
                 // upper half and OR in the serial hash.
                 UUID deviceUuid = new UUID(
                         androidHashCode.hashCode() << 32 | btmacHash.hashCode() | devIdShortHash.hashCode() << 32,
                         (long)tmDeviceHash.hashCode()<< 32 | serialHash.hashCode()
                 );
                 uuid = deviceUuid.toString();
             }
             return uuid;
     }
     /**
      * Converts availMem from bytes to megabytes. For example, 1572864000 bytes gives 1500.0.
      */
     public static double GetAvailableMemory() {
    	 	ActivityManager.MemoryInfo mi;
    	 	Activity activity = AppManager.GetInstance().getActivity();
    	 	mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            double availableMegs = mi.availMem / 1048576.0f;             //可用内存 M
            return availableMegs;
     }
     /**
      * Reads only the first line of /proc/meminfo, which the kernel writes as the MemTotal line.
      * It returns the total in megabytes.
      */
     public static double GetPhysicalMemory()                                //总共内存 
     {
             String path = "/proc/meminfo";
             BufferedReader _BuffReader = null;
             String content = null;
             try{
                     // The reader is created with a buffer of 8 characters.
                     _BuffReader = new  BufferedReader(new FileReader(path),8 );
                     try{
                             content = _BuffReader.readLine();
                     }catch (Exception ee) {
                             ee.printStackTrace();
                     }

             }catch (Exception e) {
                             e.printStackTrace();
             }
             finally{
                     try{
                             if( _BuffReader != null){
                                     _BuffReader.close();
                             }
                     }catch (Exception e) {
                             e.printStackTrace();
                     }

             }
            // Takes the text between the colon and the 'k' of "kB". For example, "MemTotal:
            // 1883712 kB" yields 1883712 kB, which is about 1839.6 MB.
            int begin = content.indexOf(':');
            int end = content.indexOf('k');
            content = content.substring(begin+1, end).trim();
            int _PhyMemory = Integer.parseInt(content);
            return _PhyMemory/1024f;
     }
     
     public static double GetUsedMemory() {
         return ( Debug.getNativeHeapAllocatedSize() /1048576.0f);
     	}
     
     /**
      * Sums the jiffies on the aggregate "cpu" line of /proc/stat.
      */
     public static long GetTotalCpuTime() {
 		String[] cpuInfos = null;
 		try {
 			BufferedReader reader = new BufferedReader(
 					new InputStreamReader(new FileInputStream("/proc/stat")),1000);
 			String load = reader.readLine();
 			reader.close();
 			// That line starts with "cpu" followed by two spaces, so index 1 is an empty string
 			// and the counters start at index 2.
 			cpuInfos = load.split(" ");		
 		} catch (IOException ex) {
 			ex.printStackTrace();
 		}
 		// Indices 2 to 8 are user, nice, system, idle, iowait, irq and softirq. Idle is included,
 		// so the sum is total elapsed CPU time.
 		long totalCpu = Long.parseLong(cpuInfos[2])	+ Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
 				+ Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
 		return totalCpu;
 	}
     
     /**
      * Fields 14 to 17 of /proc/<pid>/stat (indices 13 to 16) are utime, stime, cutime and cstime.
      * Their sum is this process's CPU time in jiffies, including children it waited for.
      */
     public static long GetAppCpuTime() {
    	 String[] cpuInfos = null;
 		try {
             int pid = android.os.Process.myPid();
 			BufferedReader reader = new BufferedReader(
 					new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")),1000);
 			String load = reader.readLine();
 			reader.close();
 			cpuInfos = load.split(" ");		
 		} catch (IOException ex) {
 			ex.printStackTrace();
 		}
 		long appCpuTime = Long.parseLong(cpuInfos[13])+ Long.parseLong(cpuInfos[14])+Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
 		return appCpuTime;
     }
     
     /**
      * Snapshots shared across calls to GetProcessCpuRate. The prev values start at 0, so the
      * first call measures since boot rather than since a previous sample.
      */
     static private float s_prevTotalCpuTime = 0f, s_prevAppCpuTime = 0f, s_currTotalCpuTime = 0f, s_currAppCpuTime = 0f;
     /**
      * Returns a fraction, not a percentage. For example, if total goes from 1000 to 1200 and app
      * time from 50 to 70, the result is 20/200 = 0.1.
      */
     public static double GetProcessCpuRate(){
    	 s_currTotalCpuTime = AppManager.GetTotalCpuTime();
   	  	 s_currAppCpuTime = AppManager.GetAppCpuTime();
   	  	 double cpuRate = 0;
   	  	 // When no jiffies have passed, the result is 0 and the previous snapshot is kept, so the
   	  	 // next call measures from it.
   	  	 if(s_currTotalCpuTime == s_prevTotalCpuTime){
   	  		cpuRate = 0;
   	  	 }else{
   	  		float _CpuRate = (s_currAppCpuTime - s_prevAppCpuTime)/(s_currTotalCpuTime - s_prevTotalCpuTime);
   	        s_prevAppCpuTime = s_currAppCpuTime;
   		    s_prevTotalCpuTime = s_currTotalCpuTime;
   	 		return _CpuRate;
   	  	 }
   	  	return cpuRate;
     }
     
     public static String GetExternalStoragePath(){
    	 return Environment.getExternalStorageDirectory().getPath();
     }

    /**
     * Tries external storage first and falls back to the data partition only when external reports
     * no positive space.
     */
    public static double GetFreeStorageByte() {
        // 给一个默认值 2G
        double free = 0x7fffffff;
        long lBytesAvailable;
        
        {
            // The block count and block size are multiplied as longs, so large volumes do not wrap
            // at int range.
            StatFs sdcard = new StatFs(Environment.getExternalStorageDirectory().getPath());
            lBytesAvailable = (long)sdcard.getAvailableBlocks() * (long)sdcard.getBlockSize();
            // Positive block values with a negative product mean the multiplication overflowed. In
            // that case the default 0x7fffffff (2147483647 bytes) is returned.
            if (sdcard.getAvailableBlocks() > 0 && sdcard.getBlockSize() > 0 &&  lBytesAvailable < 0 ) {
                return free;
            }
            
            if( lBytesAvailable > 0) {
                free = lBytesAvailable;
            }
        }

        // For example, 100000 free blocks of 4096 bytes give 409600000 bytes. That value,
        // including 0, is returned as it is.
        if (lBytesAvailable <= 0) {
            StatFs phone = new StatFs(Environment.getDataDirectory().getPath());
            lBytesAvailable = (long)phone.getAvailableBlocks() * (long)phone.getBlockSize();
            
            Log.d("SANGUO", "getFreeStorageByte phone size available: " + lBytesAvailable + " bytes, blocks: " + phone.getAvailableBlocks() + ", block size: " +  phone.getBlockSize() );
            if (phone.getAvailableBlocks() > 0 && phone.getBlockSize() > 0 &&  lBytesAvailable < 0 ) {
                return free;
            }

            free = lBytesAvailable;
          
        }	
        return free;

    }
    
     /**
      * Each call adds a new overlay; nothing here removes earlier ones. The image is stretched
      * with FIT_XY to exactly w by h pixels.
      */
     private void addView(int id,int w,int h,int alignment) {
    	 ImageView image = new ImageView(m_activity);
    	 image.setImageResource(id);
    	 image.setScaleType(ImageView.ScaleType.FIT_XY);
    	 
    	 FrameLayout _TopFrameLayout = new FrameLayout(m_activity);
    	 
         FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                 w, h, alignment);
         _TopFrameLayout.addView(image, lp1);
         // Adding to the decor view places the bar above the activity's content at the given
         // gravity.
         ViewGroup vg = (ViewGroup)m_activity.getWindow().getDecorView();
         vg.addView(_TopFrameLayout);
     }
}
