/*
 * Hosts the Cocos2d-x game activity and connects it to the Tencent platform, payment and push
 * SDKs. onCreate stores this instance in static fields that the static entry points
 * initTencentpayment, tencentPayment and XGPushManagerRegisterPush rely on, so those must run
 * after onCreate has finished on the first instance. Payment requests are posted to the UI thread,
 * copy their parameters into static fields and launch an open-service or game-service view with
 * this activity as delegate. The SDKs report back through the four callback methods, and each
 * result reaches the native PayServiceCallBack with its fields unchanged. onResume and onPause
 * pair wake-lock acquire and release with the platform's resume and pause hooks.
 */
package com.tencent.tmgp.gumimjsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.syvito.AppManager;
import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayOpenService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.pay.http.APBaseHttpAns;
import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.tp.TssSdkSafeScan;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Sanguo extends Cocos2dxActivity implements
		IAPPayGameServiceCallBack, IAPPayOpenServiceCallBack {
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so it is held while the
	 * activity is resumed.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	/**
	 * Same object as mContext; typed as Activity so the static payment methods can call
	 * runOnUiThread on it and cast it to the SDK callback interfaces.
	 */
	private static Activity mApplication = null;
	// 支付相关
	private static final int TENCENT_PAYMODE_MONTH_WITHOUTSAVENUMBER = 1;
	private static final int TENCENT_PAYMODE_MONTH_SAVENUMBER = 2;
	private static final int TENCENT_PAYMODE_SINGLE_SDKMONEYLIST = 3;
	private static final int TENCENT_PAYMODE_SINGLE_ASSIGNMONEY = 4;
	private static final int TENCENT_PAYMODE_LAUNCHMP = 5;

	/**
	 * Implemented in native code; both SDK result callbacks pass all ten response fields here in
	 * the same order.
	 */
	public static native void PayServiceCallBack(int payChannel, int payState,
			int realSaveNum, int resultCode, String resultMsg, String payReserve1,
			String payReserve2, String payReserve3, String extendInfo,
			int provideState);

	private static Context mContext = null;

	private ProgressDialog dlg;
	private static String LANG = "cpp";
	private static String GAME = "demo";

	// 平台id
	private static int platform = EPlatform.ePlatform_None.val();// 注意：这里是平台号
	/**
	 * Filled from payInfo on each tencentPayment call and used by the launch call in that same
	 * run; the next call overwrites them.
	 */
	private static String tencentUserId = "";
	private static String tencentUserKey = "";
	private static String tencentSessionId = "";

	// 支付所需参数
	static String tencentSessionType = "";
	static String tencentZoneId = "";
	static String tencentPF = "";
	static String tencentPFKey = "";
	static String tencentAcctType = "";
	static String tencentSaveValue = "";

	// ***************注意：******************
	// ****需要设置so库先加载
	static {
		// Runs once when the class is initialized, before any instance exists, so the native
		// methods declared here are available by the time onCreate or a payment call can reach
		// them; a missing library throws UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("tpnsSecurity");
		System.loadLibrary("tpnsWatchdog");
		System.loadLibrary("tersafe");
		System.loadLibrary("NativeRQD");
		System.loadLibrary("sanguo");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this check is true the instance finishes without assigning the statics, so mContext
		// and getInstance keep whatever the earlier instance set.
		if (WGPlatform.IsDifferentActivity(this))
		{
			Logger.d("Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			this.finish();
		}
		else
		{
			mContext = this;
			mApplication = this;
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held;
			// ON_AFTER_RELEASE resets the user-activity timer on release so the screen does not
			// switch off at once.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Sanguo");
			// Every field is filled from string resources before the object is handed to
			// WGPlatform.Initialized.
			MsdkBaseInfo baseInfo = new MsdkBaseInfo();
			baseInfo.qqAppId = getString(R.string.tencent_qqAppId);
			baseInfo.qqAppKey = getString(R.string.tencent_qqAppKey);
			baseInfo.wxAppId = getString(R.string.tencent_wxAppId);
			baseInfo.wxAppKey = getString(R.string.tencent_wxAppKey);
			baseInfo.offerId = getString(R.string.tencent_OfferId);
			
			WGPlatform.Initialized(this, baseInfo);
			WGPlatform.WGSetPermission(16777215);
			PlatformTest.setObserver(true);
			PlatformTest.WGLogPlatformSDKVersion();
			PlatformTest.SetActivity(this);
			
			Logger.d(getIntent());
			// The launch intent is handled only after initialization; intents delivered later
			// arrive through onNewIntent and take the same call.
			WGPlatform.handleCallback(getIntent());
			
			AppManager.GetInstance().init(this, getApplicationContext());
			AppManager.GetInstance().fillWindow(R.drawable.top_fill, R.drawable.down_fill);
			XGPushConfig.enableDebug(this, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		WGPlatform.onPause();

		// Null when no instance has run the normal branch of onCreate, the only place the lock is
		// created.
		if (mWakeLock != null)
			mWakeLock.release();
	}

	@Override
	protected void onDestroy() {

		// AppManager is torn down first, then the platform, then the superclass. A duplicate that
		// finished in onCreate leaves them to the first instance.
		if (mContext == this) {
			AppManager.GetInstance().onDestroy();
			
			WGPlatform.onDestory(this);
		}
		super.onDestroy();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Arguments are red, green, blue, alpha, depth and stencil bit sizes: an RGB565 color
		// buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Returns null before the first onCreate; the cast succeeds because mContext is private and
	 * only ever assigned a Sanguo instance.
	 */
	public static Sanguo getInstance() {
		return (Sanguo) mContext;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event is offered to AppManager, and a true result consumes it;
		// repeats from a held key and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (AppManager.OnNativeBackHandle()) 
			{
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Scans on every resume, before the platform and wake lock are resumed.
		TssSdkSafeScan.scan(this);

		WGPlatform.onResume();
		if (mWakeLock != null)
			mWakeLock.acquire();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.d("onNewIntent");

		super.onNewIntent(intent);

		WGPlatform.handleCallback(intent);
	}

	/**
	 * Static so it can be called without an instance; it dereferences mApplication, so calling it
	 * before onCreate throws NullPointerException.
	 */
	public static void initTencentpayment() {
		Log.d("###Tencent Pay:", "initTencentpayment");

		// When called off the UI thread the setup runs later, after this method returns;
		// AndroidPay.Initialize runs before all the setters.
		mApplication.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AndroidPay.Initialize(mApplication);
				AndroidPay.setOfferId(mApplication
						.getString(R.string.tencent_OfferId));
				// The native flag picks the environment string: true gives tencent_PayReleaseEnv,
				// false gives tencent_PayTestEnv.
				if (IsMidasReleaseMode()) {
					Log.d("###Tencent Pay:", "initTencentpayment=>release mode");
					AndroidPay.setEnv(mApplication.getString(R.string.tencent_PayReleaseEnv));
				} else {
					Log.d("###Tencent Pay:", "initTencentpayment=>debug mode");
					AndroidPay.setEnv(mApplication.getString(R.string.tencent_PayTestEnv));
				}
				AndroidPay.setPropUnit(mApplication
						.getString(R.string.tencent_PatPropUnit));
				AndroidPay.setLogEnable(true);

			}
		});
	}

	public static void XGPushManagerRegisterPush(String openId){

		Log.d("TPush", "TPush openId :" + openId);
		// An empty openId skips registration and a null one throws NullPointerException here; the
		// registration result is only logged.
		if (!openId.equals("")) {
			XGPushManager.registerPush(mContext, openId, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.d("TPush", "TPush Success Token" + data);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.d("TPush", "TPush Fail errcode : " + errCode + ", msg : " + msg);
				}
			});
		}
	}

	/**
	 * Expects string values for openID, payToken, sessionID, sessionType, zoneId, pf, pfKey,
	 * acctype, money and payMode, plus title, des and remark for modes 1 and 2.
	 */
	public static void tencentPayment(final Hashtable<String, String> payInfo) {
		// All work, including the writes to the static session fields, runs on the UI thread, so
		// successive calls run one after another in posting order.
		mApplication.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Log.d("###Tencent Pay:", "call tencentPayment");
				// Only the keys are logged; the values carry session tokens
				Log.d("###Tencent Pay:",
						"call tencentPayment payInfo=" + (payInfo == null ? null : payInfo.keySet()));

				tencentUserId = payInfo.get("openID");
				tencentUserKey = payInfo.get("payToken");
				tencentSessionId = payInfo.get("sessionID");
				tencentSessionType = payInfo.get("sessionType");
				tencentZoneId = payInfo.get("zoneId");
				tencentPF = payInfo.get("pf");
				tencentPFKey = payInfo.get("pfKey");
				// acctype and payMode must be decimal integers; a missing or non-numeric value
				// makes parseInt throw NumberFormatException before any SDK call. acctype 0 gives
				// "common", any other value such as 1 gives "secrety".
				int acctype = Integer.parseInt( payInfo.get("acctype"));
				if (acctype == 0) {
					tencentAcctType = "common";
				} else {
					tencentAcctType = "secrety";
				}

				tencentSaveValue = payInfo.get("money");
				int payMode = Integer.parseInt(payInfo.get("payMode") );

				// Modes 1 and 2 register this activity with APPayOpenService, whose
				// PayOpenServiceCallBack it implements; modes 3 to 5 register it with
				// APPayGameService, whose PayGameServiceCallBack it implements. Any other value,
				// such as 0 or 6, launches nothing.
				switch (payMode) {
				case TENCENT_PAYMODE_MONTH_WITHOUTSAVENUMBER: {
					Log.d("###Tencent Pay:", "TENCENT_PAYMODE_MONTH_WITHOUTSAVENUMBER");
					int resId = R.drawable.goldthum;
					String title = payInfo.get("title");
					String des = payInfo.get("des");
					String remark = payInfo.get("remark");

					// The cast holds because mApplication is the Sanguo instance, which implements
					// both SDK callback interfaces.
					APPayOpenService.SetDelegate((IAPPayOpenServiceCallBack) mApplication);

					APPayOpenService.LaunchOpenServiceView(tencentUserId,
							tencentUserKey, tencentSessionId, tencentSessionType,
							tencentPF, tencentPFKey, des, title,
							resId, remark);

				}
					break;
				case TENCENT_PAYMODE_MONTH_SAVENUMBER: {
					int resId = R.drawable.goldthum;
					String title = payInfo.get("title");
					String des = payInfo.get("des");
					String remark = payInfo.get("remark");

					APPayOpenService
							.SetDelegate((IAPPayOpenServiceCallBack) mApplication);

					// Differs from mode 1 by passing the money value and true ahead of remark.
					APPayOpenService.LaunchOpenServiceView(tencentUserId,
							tencentUserKey, tencentSessionId, tencentSessionType,
							tencentPF, tencentPFKey, des, title,
							resId, tencentSaveValue, true, remark);
				}
					break;
				case TENCENT_PAYMODE_SINGLE_SDKMONEYLIST: {
					int resId = R.drawable.goldthum; // 替换成你要显示的背景图片资源ID

					APPayGameService
							.SetDelegate((IAPPayGameServiceCallBack) mApplication);

					APPayGameService.LaunchSaveCurrencyView(tencentUserId,
							tencentUserKey, tencentSessionId, tencentSessionType,
							tencentZoneId, tencentPF, tencentPFKey,
							tencentAcctType, resId);
				}
					break;
				case TENCENT_PAYMODE_SINGLE_ASSIGNMONEY: {
					Log.d("###Tencent Pay:", "TENCENT_PAYMODE_SINGLE_ASSIGNMONEY");
					int resId = R.drawable.goldthum; // 替换成你要显示的背景图片资源ID

					APPayGameService
							.SetDelegate((IAPPayGameServiceCallBack) mApplication);

					// Differs from mode 3 by passing the money value and true ahead of resId.
					APPayGameService.LaunchSaveCurrencyView(tencentUserId,
							tencentUserKey, tencentSessionId, tencentSessionType,
							tencentZoneId, tencentPF, tencentPFKey,
							tencentAcctType, tencentSaveValue, true, resId);
				}
					break;
				case TENCENT_PAYMODE_LAUNCHMP: {
					APPayGameService
							.SetDelegate((IAPPayGameServiceCallBack) mApplication);

					// Besides the delegate, LaunchMp takes an HTTP observer; its answer is only
					// logged here, not forwarded to native code.
					APPayGameService.LaunchMp(tencentUserId, tencentUserKey,
							tencentSessionId, tencentSessionType, tencentZoneId,
							tencentPF, tencentPFKey,
							new IAPHttpAnsObserver() {

								@Override
								public void onError(APBaseHttpAns ans) {
									Log.d("###Tencent Pay:",
											"TENCENT_PAYMODE_LAUNCHMP onError"
													+ ans.getErrorMessage());
								}

								@Override
								public void onFinish(APBaseHttpAns ans) {
									Log.d("###Tencent Pay:",
											"TENCENT_PAYMODE_LAUNCHMP onFinish");
									APMpAns mpans = (APMpAns) ans;

									if (0 == mpans.getResultCode()) {
									}
								}

								@Override
								public void onStop(APBaseHttpAns ans) {
								}

							});
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Implemented natively; read only by initTencentpayment to choose the payment environment.
	 */
	public static native boolean IsMidasReleaseMode();

	/**
	 * Both SDKs' login-needed notifications go to the same AppManager handler.
	 */
	@Override
	public void PayOpenServiceNeedLogin() {
		AppManager.UserTokenOutOfTime();
	}

	@Override
	public void PayOpenServiceCallBack(APPayResponseInfo payResponseInfo) {
		// Forwards the open-service result to native code without logging.
		PayServiceCallBack(payResponseInfo.payChannel,
				payResponseInfo.payState,
				payResponseInfo.realSaveNum, payResponseInfo.resultCode,
				payResponseInfo.resultMsg, payResponseInfo.payReserve1,
				payResponseInfo.payReserve2, payResponseInfo.payReserve3,
				payResponseInfo.extendInfo, payResponseInfo.provideState);
	}

	@Override
	public void PayGameNeedLogin() {
		AppManager.UserTokenOutOfTime();
	}

	@Override
	public void PayGameServiceCallBack(APPayResponseInfo payResponseInfo) {
		// Logs each response field first; resultInerCode is logged but is not among the ten fields
		// forwarded below.
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.extendInfo="
				+ payResponseInfo.extendInfo);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.payChannel="
				+ payResponseInfo.payChannel);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.payReserve1="
				+ payResponseInfo.payReserve1);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.payReserve2="
				+ payResponseInfo.payReserve2);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.payReserve3="
				+ payResponseInfo.payReserve3);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.payState="
				+ payResponseInfo.payState);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.provideState="
				+ payResponseInfo.provideState);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.realSaveNum="
				+ payResponseInfo.realSaveNum);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.resultCode="
				+ payResponseInfo.resultCode);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.resultInerCode="
				+ payResponseInfo.resultInerCode);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.resultMsg="
				+ payResponseInfo.resultMsg);
		Log.d("###Tencent Pay:", "PayGameServiceCallBack payResponseInfo.PAYCHANEL_ACCT_QBQD="
				+ 11);

		PayServiceCallBack(payResponseInfo.payChannel,
				payResponseInfo.payState,
				payResponseInfo.realSaveNum, payResponseInfo.resultCode,
				payResponseInfo.resultMsg, payResponseInfo.payReserve1,
				payResponseInfo.payReserve2, payResponseInfo.payReserve3,
				payResponseInfo.extendInfo, payResponseInfo.provideState);
	}
}
