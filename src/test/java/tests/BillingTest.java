/*
 * Runs the same purchase scenarios against three activities, changing only the static
 * GoogleStorePurchase class that each Flavour calls. Each test loops over flavours() and uses
 * start, which resets NativeCalls and then builds the activity. It then drives the purchase calls,
 * plays the store's buy screen with answerBuyScreen, and compares the native callbacks recorded in
 * NativeCalls.calls. PlayStore supplies the catalogue. A Flavour's activity field is set by start
 * and read by answerBuyScreen, so start must run before any purchase step.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvito.purchase.util.IabHelper;
import com.syvito.purchase.util.PlayStore;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Google Play purchases through each activity that sets billing up: both Sanguo flavours with their
 * own GoogleStorePurchase, and com.syvito.mjsg.Sanguo through AppManager.initGoogleService.
 */
public class BillingTest extends GameTest {

	/**
	 * Pairs an activity class with the static purchase calls of its package. The name is put
	 * before every product id and labels each failed assertion.
	 */
	private abstract static class Flavour {
		final String name;
		final Class<? extends Activity> activityClass;
		/**
		 * Null until start builds the activity; answerBuyScreen needs it to find the started buy
		 * screen.
		 */
		Activity activity;

		Flavour(String name, Class<? extends Activity> activityClass) {
			this.name = name;
			this.activityClass = activityClass;
		}

		abstract void requestStoreInfo(String[] products);

		abstract void purchase(String product);

		abstract void consume(String product);
	}

	/**
	 * Drives the com.cyraria purchase class, which the cyraria Sanguo activity sets up.
	 */
	private static class CyrariaFlavour extends Flavour {
		CyrariaFlavour() {
			super("cyraria", com.cyraria.sanguo.Sanguo.class);
		}

		void requestStoreInfo(String[] products) {
			com.cyraria.purchase.GoogleStorePurchase.StartRequestStoreInfo(products);
		}

		void purchase(String product) {
			com.cyraria.purchase.GoogleStorePurchase.StartRequestPurchaseStore(product);
		}

		void consume(String product) {
			com.cyraria.purchase.GoogleStorePurchase.ConsumePurchase(product);
		}
	}

	/**
	 * Used twice, because the syvito and mjsg activities both go through
	 * com.syvito.purchase.GoogleStorePurchase.
	 */
	private static class SyvitoFlavour extends Flavour {
		SyvitoFlavour(String name, Class<? extends Activity> activityClass) {
			super(name, activityClass);
		}

		void requestStoreInfo(String[] products) {
			com.syvito.purchase.GoogleStorePurchase.StartRequestStoreInfo(products);
		}

		void purchase(String product) {
			com.syvito.purchase.GoogleStorePurchase.StartRequestPurchaseStore(product);
		}

		void consume(String product) {
			com.syvito.purchase.GoogleStorePurchase.ConsumePurchase(product);
		}
	}

	/**
	 * New instances on each call, so an activity stored by one test never carries into another.
	 */
	private static List<Flavour> flavours() {
		return Arrays.asList(new CyrariaFlavour(),
				new SyvitoFlavour("syvito", com.syvito.sanguo.Sanguo.class),
				new SyvitoFlavour("mjsg", com.syvito.mjsg.Sanguo.class));
	}

	/**
	 * The reset comes first, so the activity's onCreate runs on fresh singletons and any calls it
	 * makes during setup stay recorded.
	 */
	private void start(Flavour flavour) throws Exception {
		NativeCalls.reset();
		flavour.activity = Robolectric.buildActivity(flavour.activityClass).setup().get();
	}

	/**
	 * The purchase data the buy screen returns; for a.gold it gives
	 * {"productId":"a.gold","purchaseToken":"token-a.gold"}.
	 */
	private static String json(String product) {
		return "{\"productId\":\"" + product + "\",\"purchaseToken\":\"token-" + product + "\"}";
	}

	/** The store's buy screen answers; the answer reaches the activity's onActivityResult. */
	private static void answerBuyScreen(Flavour flavour, String product, boolean paid) {
		// The intent started for a result by the purchase call; its ITEM_ID must be the product
		// asked for.
		IntentForResult buyScreen = shadowOf(flavour.activity).getNextStartedActivityForResult();
		assertNotNull(flavour.name, buyScreen);
		assertEquals(product, buyScreen.intent.getStringExtra(IabHelper.ITEM_ID));
		Intent answer = new Intent();
		// Code 0, data and signature are sent for both outcomes, so only the result code decides
		// paid or cancelled.
		answer.putExtra(IabHelper.RESPONSE_CODE, 0);
		answer.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json(product));
		answer.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature-" + product);
		shadowOf(flavour.activity).receiveResult(buyScreen.intent,
				paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
	}

	/**
	 * The expected record for a paid product, in the name-plus-argument-list form that
	 * NativeCalls.record builds.
	 */
	private static String purchased(String product) {
		return "onResponsePurchaseStore[" + json(product) + ", signature-" + product + "]";
	}

	@Test
	public void storeInfoKeepsTheAskedOrderAndDropsUnknownProducts() throws Exception {
		for (Flavour f : flavours()) {
			start(f);
			PlayStore.addProduct(f.name + ".gold", "Gold", "$0.99", "A bag of gold");
			PlayStore.addProduct(f.name + ".gems", "Gems", "$1.99", "A box of gems");
			// Asked as gems, unknown, gold. The single expected callback lists gems then gold, so
			// the asked order is kept and the product never added to PlayStore is left out.
			f.requestStoreInfo(new String[] { f.name + ".gems", f.name + ".unknown", f.name + ".gold" });
			assertEquals(f.name, Arrays.asList("onResponseStoreInfo[" + f.name + ".gems " + f.name + ".gold]"),
					NativeCalls.calls);
		}
	}

	@Test
	public void paidPurchaseSendsItsReceiptAndCancelledOneFails() throws Exception {
		for (Flavour f : flavours()) {
			start(f);
			// Cancelled first, then paid. The failure is expected before the receipt, so callbacks
			// follow the order of the answers.
			f.purchase(f.name + ".cancelled");
			answerBuyScreen(f, f.name + ".cancelled", false);
			f.purchase(f.name + ".paid");
			answerBuyScreen(f, f.name + ".paid", true);
			assertEquals(f.name, Arrays.asList("onPurchaseFailed[2]", purchased(f.name + ".paid")),
					NativeCalls.calls);
		}
	}

	@Test
	public void ownedProductResumesTheOwnedPurchase() throws Exception {
		for (Flavour f : flavours()) {
			start(f);
			f.purchase(f.name + ".sword");
			answerBuyScreen(f, f.name + ".sword", true);
			// Drops the first purchase's callback so that only the second purchase is compared.
			NativeCalls.calls.clear();

			f.purchase(f.name + ".sword");
			assertEquals(f.name, Arrays.asList(purchased(f.name + ".sword")), NativeCalls.calls);
			// No buy screen opens the second time: an owned product is answered from the store's
			// records.
			assertEquals(null, shadowOf(f.activity).getNextStartedActivityForResult());
		}
	}

	@Test
	public void consumeRemovesThePurchaseFromTheStore() throws Exception {
		for (Flavour f : flavours()) {
			start(f);
			// Consuming a product that was never bought must make no native call.
			f.consume(f.name + ".potion");
			assertTrue(f.name, NativeCalls.calls.isEmpty());

			f.purchase(f.name + ".potion");
			answerBuyScreen(f, f.name + ".potion", true);
			f.consume(f.name + ".potion");
			NativeCalls.calls.clear();

			// No longer owned: buying it again opens the buy screen.
			f.purchase(f.name + ".potion");
			assertNotNull(f.name, shadowOf(f.activity).getNextStartedActivityForResult());
			assertTrue(f.name, NativeCalls.calls.isEmpty());
		}
	}
}
