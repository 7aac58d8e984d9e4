/*
 * Builds each of the four game activity classes through Robolectric's full setup (create, start,
 * resume and onward) and checks what its startup leaves behind. The cyraria, syvito and mjsg
 * activities must send a GCM register request and see Google billing as supported. The Tencent
 * activity is checked instead for its MSDK base info, the launch intent handed to WGPlatform, the
 * activity AppManager holds and XG push debug mode.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvito.AppManager;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Each game activity starts in the Android host and sets going what its onCreate owns. */
public class StartTest extends GameTest {

	/**
	 * Takes the next entry from the application's record of started services, so it sees the first
	 * service start not yet read. It expects the C2DM REGISTER action with the sender id in the
	 * "sender" extra, which is how GCMRegistrar.register builds its request.
	 */
	private void assertRegisterRequestSent() {
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));
	}

	@Test
	public void cyrariaSanguoStarts() {
		com.cyraria.sanguo.Sanguo activity = Robolectric.buildActivity(com.cyraria.sanguo.Sanguo.class).setup().get();
		// assertSame demands the very object Robolectric built, so getInstance must have been set
		// to this activity during its startup.
		assertSame(activity, com.cyraria.sanguo.Sanguo.getInstance());
		assertTrue(com.cyraria.purchase.GoogleStorePurchase.GetInstance().isBillingSupport());
		assertRegisterRequestSent();
		System.out.println("started " + activity.getClass().getName());
	}

	@Test
	public void syvitoSanguoStarts() {
		com.syvito.sanguo.Sanguo activity = Robolectric.buildActivity(com.syvito.sanguo.Sanguo.class).setup().get();
		assertSame(activity, com.syvito.sanguo.Sanguo.getInstance());
		assertTrue(com.syvito.purchase.GoogleStorePurchase.GetInstance().isBillingSupport());
		assertRegisterRequestSent();
		System.out.println("started " + activity.getClass().getName());
	}

	@Test
	public void tencentSanguoStarts() {
		// The controller is kept, unlike in the other tests, so this activity can be torn down at
		// the end.
		ActivityController<com.tencent.tmgp.gumimjsg.Sanguo> controller =
				Robolectric.buildActivity(com.tencent.tmgp.gumimjsg.Sanguo.class).setup();
		com.tencent.tmgp.gumimjsg.Sanguo activity = controller.get();
		// A Tencent activity created while another is alive finishes itself (see TencentTest), so
		// this first one must not be finishing.
		assertFalse(activity.isFinishing());
		assertSame(activity, com.tencent.tmgp.gumimjsg.Sanguo.getInstance());
		MsdkBaseInfo info = WGPlatform.getBaseInfo();
		assertEquals("YOUR_QQ_APP_ID", info.qqAppId);
		assertEquals("YOUR_QQ_APP_KEY", info.qqAppKey);
		assertEquals("YOUR_WX_APP_ID", info.wxAppId);
		assertEquals("YOUR_WX_APP_KEY", info.wxAppKey);
		assertEquals("YOUR_MIDAS_OFFER_ID", info.offerId);
		// The same Intent object the activity was launched with must have reached the platform,
		// not merely an equal one.
		assertSame(activity.getIntent(), WGPlatform.getHandledIntent());
		assertSame(activity, AppManager.GetInstance().getActivity());
		assertTrue(XGPushConfig.isDebug());
		System.out.println("started " + activity.getClass().getName());
		// Runs the remaining life-cycle steps in order, so the activity ends destroyed rather than
		// left resumed.
		controller.pause().stop().destroy();
	}

	@Test
	public void mjsgSanguoStarts() {
		com.syvito.mjsg.Sanguo activity = Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup().get();
		// The mjsg activity is checked through AppManager, since the test uses no getInstance of
		// its own.
		assertSame(activity, AppManager.GetInstance().getActivity());
		assertTrue(com.syvito.purchase.GoogleStorePurchase.GetInstance().isBillingSupport());
		assertRegisterRequestSent();
		System.out.println("started " + activity.getClass().getName());
	}
}
