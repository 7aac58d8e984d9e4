/*
 * Shadows replace the project's native methods with Java that appends a name and argument list to
 * calls. The two native methods that return a value answer with backHandled or midasReleaseMode
 * instead. GameTest's Config registers every shadow here, so every test sees them. reset clears
 * this shared static state and sets each listed class's s_instance singleton to a new instance.
 * Tests call it before building an activity so that each activity's setup starts from scratch.
 */
package tests;

import com.syvito.AppManager;
import com.syvito.WebViewDelegate;
import com.syvito.purchase.util.SkuDetails;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the native game library, which is not here: shadows of the project's native methods
 * record each call, and the answers that native code would give are set by the test.
 */
public final class NativeCalls {
	/**
	 * Static and shared by all tests, so a test resets or clears it before comparing.
	 */
	public static final List<String> calls = new ArrayList<String>();
	/**
	 * The answer both Back shadows return; false unless a test sets it.
	 */
	public static boolean backHandled;
	public static boolean midasReleaseMode;

	private NativeCalls() {
	}

	/** Forgets the calls and the singletons that a previous test's activity set going. */
	public static void reset() throws Exception {
		calls.clear();
		backHandled = false;
		midasReleaseMode = false;
		// Each class needs a no-argument constructor and a static s_instance field; setAccessible
		// opens a private constructor.
		for (Class<?> c : new Class<?>[] { com.syvito.purchase.GoogleStorePurchase.class,
				com.cyraria.purchase.GoogleStorePurchase.class, AppManager.class, WebViewDelegate.class }) {
			Constructor<?> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			Field field = c.getDeclaredField("s_instance");
			field.setAccessible(true);
			field.set(null, constructor.newInstance());
		}
	}

	static void record(String name, Object... args) {
		// The name followed by the argument list: record("onPurchaseFailed", 2) gives
		// onPurchaseFailed[2], and no arguments give name[].
		calls.add(name + Arrays.asList(args));
	}

	/**
	 * Joins the SKU ids with single spaces in list order; an empty list gives an empty string.
	 */
	static String skus(List<SkuDetails> list) {
		StringBuilder sb = new StringBuilder();
		for (SkuDetails d : list) {
			sb.append(d.getSku()).append(' ');
		}
		return sb.toString().trim();
	}

	@Implements(AppManager.class)
	public static class ShadowAppManager {
		@Implementation
		protected static void NativeRegisterNotificationsToken(String token) {
			record("NativeRegisterNotificationsToken", token);
		}

		@Implementation
		protected static void UserTokenOutOfTime() {
			record("UserTokenOutOfTime");
		}

		@Implementation
		protected static boolean OnNativeBackHandle() {
			record("OnNativeBackHandle");
			return backHandled;
		}
	}

	@Implements(com.cyraria.sanguo.Sanguo.class)
	public static class ShadowCyrariaSanguo extends ShadowActivity {
		@Implementation
		protected static void nativeRegisterNotificationsToken(String regId) {
			record("cyraria.Sanguo.nativeRegisterNotificationsToken", regId);
		}
	}

	@Implements(com.syvito.sanguo.Sanguo.class)
	public static class ShadowSyvitoSanguo extends ShadowActivity {
		@Implementation
		protected static void nativeRegisterNotificationsToken(String regId) {
			record("syvito.Sanguo.nativeRegisterNotificationsToken", regId);
		}

		@Implementation
		protected static boolean onNativeBackHandle() {
			record("onNativeBackHandle");
			return backHandled;
		}
	}

	@Implements(com.tencent.tmgp.gumimjsg.Sanguo.class)
	public static class ShadowTencentSanguo extends ShadowActivity {
		@Implementation
		protected static void PayServiceCallBack(int payChannel, int payState, int realSaveNum,
				int resultCode, String resultMsg, String payReserve1, String payReserve2,
				String payReserve3, String extendInfo, int provideState) {
			// All ten pay callback arguments, in parameter order.
			record("PayServiceCallBack", payChannel, payState, realSaveNum, resultCode, resultMsg,
					payReserve1, payReserve2, payReserve3, extendInfo, provideState);
		}

		@Implementation
		protected static boolean IsMidasReleaseMode() {
			return midasReleaseMode;
		}
	}

	@Implements(com.syvito.purchase.GoogleStorePurchase.class)
	public static class ShadowSyvitoStorePurchase {
		@Implementation
		protected static void onResponseStoreInfo(ArrayList<SkuDetails> list) {
			record("onResponseStoreInfo", skus(list));
		}

		@Implementation
		protected static void onResponsePurchaseStore(String signedData, String signature) {
			record("onResponsePurchaseStore", signedData, signature);
		}

		@Implementation
		protected static void onPurchaseFailed(int errorCode) {
			record("onPurchaseFailed", errorCode);
		}
	}

	@Implements(com.cyraria.purchase.GoogleStorePurchase.class)
	public static class ShadowCyrariaStorePurchase {
		@Implementation
		protected static void onResponseStoreInfo(ArrayList<SkuDetails> list) {
			record("onResponseStoreInfo", skus(list));
		}

		@Implementation
		protected static void onResponsePurchaseStore(String receipt, String signature) {
			record("onResponsePurchaseStore", receipt, signature);
		}

		@Implementation
		protected static void onPurchaseFailed(int errorCode) {
			record("onPurchaseFailed", errorCode);
		}
	}
}
