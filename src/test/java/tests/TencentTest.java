/*
 * Drives the Tencent game activity through Robolectric: startGame gives each test a fully set up
 * activity, and endGame destroys it unless the test already has. The tests check what the life
 * cycle reaches: the wake lock, the security scan, a single live instance and new intents passed
 * to WGPlatform. They also check how initTencentpayment configures AndroidPay and how
 * tencentPayment routes each payMode to an APPayOpenService or APPayGameService call. Further
 * checks cover how service answers reach native code as strings recorded in NativeCalls.calls, and
 * how an openId is registered with XG push.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayOpenService;
import com.pay.api.APPayResponseInfo;
import com.syvito.mjsg.R;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.gumimjsg.Sanguo;
import com.tencent.tp.TssSdkSafeScan;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The Tencent activity: its life cycle, Midas payments and XG push registration. */
public class TencentTest extends GameTest {
	private ActivityController<Sanguo> controller;
	private Sanguo activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(Sanguo.class).setup();
		activity = controller.get();
	}

	@After
	public void endGame() {
		// The life-cycle test destroys the activity itself, so this check keeps endGame from
		// tearing the same controller down a second time.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void lifeCycleReachesThePlatformAndTheWakeLock() {
		// Setup runs through resume, so the latest wake lock is held here; the pause further down
		// must release it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertSame(activity, TssSdkSafeScan.getScanned());

		// Only create() is run. A second activity made while the first is alive finishes itself at
		// once and leaves getInstance pointing at the first.
		Sanguo second = Robolectric.buildActivity(Sanguo.class).create().get();
		assertTrue(second.isFinishing());
		assertSame(activity, Sanguo.getInstance());

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tencent://login"));
		// newIntent on the live activity must pass the very Intent object on to WGPlatform.
		controller.newIntent(intent);
		assertSame(intent, WGPlatform.getHandledIntent());

		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.stop().destroy();

		// Once the first is gone, a new game activity runs.
		ActivityController<Sanguo> next = Robolectric.buildActivity(Sanguo.class).setup();
		// After the first activity is destroyed, a new one is accepted rather than finished.
		assertFalse(next.get().isFinishing());
		next.pause().stop().destroy();
	}

	@Test
	public void paymentEnvironmentFollowsTheMidasReleaseMode() {
		// With NativeCalls.midasReleaseMode false the environment is "test"; the second call, made
		// after it is set true, must switch it to "release". The offer id and the "gold" prop unit
		// are the same in both modes.
		Sanguo.initTencentpayment();
		assertEquals("test", AndroidPay.getEnv());
		assertEquals("YOUR_MIDAS_OFFER_ID", AndroidPay.getOfferId());
		assertEquals("gold", AndroidPay.getPropUnit());

		NativeCalls.midasReleaseMode = true;
		Sanguo.initTencentpayment();
		assertEquals("release", AndroidPay.getEnv());
	}

	/**
	 * Builds the table that tencentPayment reads. payMode chooses the service call, and an empty
	 * payToken makes the services answer "need login". The acctype number is seen as "common" with
	 * 0 in mode 3 and as "secrety" with 1 in mode 4.
	 */
	private static Hashtable<String, String> payInfo(int payMode, int acctype, String payToken) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("openID", "open-1");
		info.put("payToken", payToken);
		info.put("sessionID", "session-1");
		info.put("sessionType", "kp_actoken");
		info.put("zoneId", "1");
		info.put("pf", "pf-1");
		info.put("pfKey", "pfkey-1");
		info.put("acctype", String.valueOf(acctype));
		info.put("money", "60");
		info.put("payMode", String.valueOf(payMode));
		info.put("title", "Gold");
		info.put("des", "Monthly gold");
		info.put("remark", "remark-1");
		return info;
	}

	/**
	 * Arrays.asList gives a List, and List.equals compares element by element, so order and boxed
	 * types matter: gold is an Integer and true a Boolean.
	 */
	private static List<Object> request(Object... values) {
		return Arrays.asList(values);
	}

	@Test
	public void eachPayModeReachesItsServiceCallWithThePayInfo() {
		int gold = R.drawable.goldthum;
		// The forwarded string lists payChannel, payState, realSaveNum, resultCode, resultMsg, the
		// three reserves, extendInfo and provideState. An unpaid answer has payState 2, resultCode
		// 2 and "cancelled", with the other fields at 0 or empty.
		String cancelled = "PayServiceCallBack[0, 2, 0, 2, cancelled, , , , , 0]";

		// Modes 1 and 2 use APPayOpenService, mode 2 adding money "60" and true. Modes 3 and 4 use
		// APPayGameService with zoneId "1", mode 4 adding "60" and true.
		Sanguo.tencentPayment(payInfo(1, 0, "token-1"));
		assertEquals(request("open-1", "token-1", "session-1", "kp_actoken", "pf-1", "pfkey-1",
				"Monthly gold", "Gold", gold, "remark-1"), APPayOpenService.getLastRequest());
		Sanguo.tencentPayment(payInfo(2, 0, "token-1"));
		assertEquals(request("open-1", "token-1", "session-1", "kp_actoken", "pf-1", "pfkey-1",
				"Monthly gold", "Gold", gold, "60", true, "remark-1"), APPayOpenService.getLastRequest());
		Sanguo.tencentPayment(payInfo(3, 0, "token-1"));
		assertEquals(request("open-1", "token-1", "session-1", "kp_actoken", "1", "pf-1", "pfkey-1",
				"common", gold), APPayGameService.getLastRequest());
		Sanguo.tencentPayment(payInfo(4, 1, "token-1"));
		assertEquals(request("open-1", "token-1", "session-1", "kp_actoken", "1", "pf-1", "pfkey-1",
				"secrety", "60", true, gold), APPayGameService.getLastRequest());
		// Mode 5 calls LaunchMp, which answers an observer rather than the delegate, so it adds no
		// entry: five payments give four "cancelled" calls.
		Sanguo.tencentPayment(payInfo(5, 0, "token-1"));
		assertEquals(request("open-1", "token-1", "session-1", "kp_actoken", "1", "pf-1", "pfkey-1"),
				APPayGameService.getLastRequest());

		// Nothing is paid by itself: every payment answered cancelled.
		assertEquals(Arrays.asList(cancelled, cancelled, cancelled, cancelled), NativeCalls.calls);
	}

	@Test
	public void serviceResultsReachNativeCode() {
		// Each field gets a distinct value so the forwarded string shows which slot each lands in;
		// resultInerCode is not part of that string.
		APPayResponseInfo info = new APPayResponseInfo();
		info.payChannel = 1;
		info.payState = 2;
		info.realSaveNum = 3;
		info.resultCode = 4;
		info.resultMsg = "message";
		info.payReserve1 = "reserve-1";
		info.payReserve2 = "reserve-2";
		info.payReserve3 = "reserve-3";
		info.extendInfo = "extend";
		info.provideState = 5;
		activity.PayGameServiceCallBack(info);
		activity.PayOpenServiceCallBack(info);
		String forwarded = "PayServiceCallBack[1, 2, 3, 4, message, reserve-1, reserve-2, reserve-3, extend, 5]";
		assertEquals(Arrays.asList(forwarded, forwarded), NativeCalls.calls);

		NativeCalls.calls.clear();
		// An empty pay token makes both services call their NeedLogin delegate method, which
		// reaches native code as UserTokenOutOfTime with no arguments.
		Sanguo.tencentPayment(payInfo(1, 0, ""));
		Sanguo.tencentPayment(payInfo(3, 0, ""));
		assertEquals(Arrays.asList("UserTokenOutOfTime[]", "UserTokenOutOfTime[]"), NativeCalls.calls);

		NativeCalls.calls.clear();
		// The paid flag holds for one payment only. Mode 4's money "60" is parsed into realSaveNum
		// 60, with payState 0 and message "paid".
		AndroidPay.setNextPaymentPaid(true);
		Sanguo.tencentPayment(payInfo(4, 0, "token-1"));
		assertEquals(Arrays.asList("PayServiceCallBack[0, 0, 60, 0, paid, , , , , 0]"), NativeCalls.calls);
	}

	@Test
	public void pushRegistersTheOpenIdUnlessItIsEmpty() {
		String before = XGPushManager.getAccount();
		// An empty openId must leave the account as it was.
		Sanguo.XGPushManagerRegisterPush("");
		assertEquals(before, XGPushManager.getAccount());

		Sanguo.XGPushManagerRegisterPush("open-7");
		assertEquals("open-7", XGPushManager.getAccount());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TPush");
		// The newest TPush log line must carry the token computed for this activity and openId.
		assertEquals("TPush Success Token" + XGPushManager.tokenFor(activity, "open-7"), logs.get(logs.size() - 1).msg);
	}
}
