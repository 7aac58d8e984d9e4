/*
 * Bridges Google Play in-app billing to native game code through one shared instance, which the
 * static entry points forward to and which init must set up with an activity and key before any
 * request. init starts the billing helper asynchronously and caches purchases the user already
 * owns. Store-info queries, purchase flows and consumes are started on the UI thread, and results
 * go back through the native methods. Store details are delivered on the GL thread, and failures
 * are sent as the ordinal of an error enum. The cached purchase list and the purchase awaiting
 * consumption are kept between calls.
 */
package com.cyraria.purchase;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.syvito.purchase.util.IabHelper;
import com.syvito.purchase.util.IabResult;
import com.syvito.purchase.util.Inventory;
import com.syvito.purchase.util.Purchase;
import com.syvito.purchase.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleStorePurchase
{
	/**
	 * Native code receives only the ordinal, so ERROR_SET_UP arrives as 0 and
	 * ERROR_REQUEST_COMSUME_PURCHASE as 3; reordering the constants changes the codes native code
	 * sees.
	 */
	enum E_ERROR_CODE
	{
		ERROR_SET_UP,
		ERROR_REQUEST_STORE_INFO,
		ERROR_REQUEST_PURCHASE_STORE,
		ERROR_REQUEST_COMSUME_PURCHASE,
	};
	
	private static final String TAG = "PurchaseManager";
	private boolean				m_isSupportBilling			= false;
	private Inventory			m_Inventory					= null;
	private ArrayList<String>	m_productList				= null;
	/**
	 * Set when a purchase succeeds or an already owned one is resumed, and cleared only after a
	 * successful consume; consumePurchase acts on this field.
	 */
	private Purchase			m_currentPurchase			= null;
	/**
	 * Stays null until the inventory query started by init finishes; purchase callbacks add to it
	 * and successful consumes remove from it.
	 */
	private List<Purchase>		m_purchaseList;
	Cocos2dxActivity			m_activity					= null;
	static GoogleStorePurchase s_instance = null;

	/** The public key used to verify purchase signatures, encoded as a base64 string. */
	private String				m_base64EncodedPublicKey;
	private IabHelper m_iabHelper;

	/**
	 * The same code reaches handleActivityResult when the purchase activity returns, which hands
	 * it on to the helper.
	 */
	private static final int	RC_REQUEST					= 10001; // request code passed to the purchase flow
	
	/**
	 * Creates the instance on the first call; every static entry point reaches the object through
	 * here.
	 */
	public static GoogleStorePurchase GetInstance()
	{
		if (s_instance == null) {
			s_instance = new GoogleStorePurchase();
		}
		
		return s_instance;
	}
	
	
	private GoogleStorePurchase()
	{
		
	}
	
	/**
	 * A non-null m_activity marks the instance as initialized, so a second call throws before
	 * replacing the helper.
	 */
	public void init(Cocos2dxActivity activity, String base64key) throws Exception {
		
		if (m_activity != null) {
			throw new Exception("PurchaseManager already be initialized");
		}
		
		m_base64EncodedPublicKey = base64key;
		m_activity = activity;
		
		// Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        m_iabHelper = new IabHelper(m_activity, m_base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        m_iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	
                Log.d(TAG, "Setup finished.");
                
                // On failure billing stays unsupported and no inventory query runs, so
                // m_purchaseList remains null.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    onPurchaseFailed(E_ERROR_CODE.ERROR_SET_UP.ordinal());
                    return;
                }
               
                m_isSupportBilling = true;
                
                // collect pending purchases owned by the user
                m_iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {
						
						// Owned but unconsumed purchases become the cache that a later
						// already-owned purchase is resumed from.
						m_purchaseList = inv.getAllPurchases();
						
						for (Purchase purchase : m_purchaseList) {
							Log.i(TAG, "pending purchase:" + purchase.getOriginalJson());
						}
					}
				});
            }
        });
	}
	
	public boolean isBillingSupport()
	{
		return m_isSupportBilling;
	}
	
	public static void StartRequestStoreInfo(String[] strings)
	{
		Log.i(TAG, "StartRequestStoreInfo");
		
		GoogleStorePurchase.GetInstance().startRequestStoreInfo(strings);
	}
	
	public void startRequestStoreInfo(String[] productList)
	{
		// The ids are copied into a new list on each call, and the query listener reads this field
		// when it runs rather than the array.
		m_productList = new ArrayList<String>();
		
		for (int index = 0; index < productList.length; ++index) {
			m_productList.add(productList[index]);
			Log.i(TAG, "check ProductID on store:" + productList[index]);
		}
		
		// The helper's queries and purchase flow are started on the UI thread. Results are passed
		// to native code on the GL thread.
		m_activity.runOnUiThread(new Runnable()
		{
			public void run() {
				// The true flag together with the id list asks for product details as well as
				// owned purchases.
				m_iabHelper.queryInventoryAsync(true, m_productList, new IabHelper.QueryInventoryFinishedListener() {
	                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	                    Log.d(TAG, "Query inventory finished.");
	                    // Is it a failure?
	                    if (result.isSuccess()) {
	                        Log.d(TAG, "Query inventory was successful.");
	                        m_Inventory = inventory;

	                        final ArrayList<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();
	                        
	                        // Ids with no details in the result are dropped, so for ids "a" and
	                        // "b" where only "a" is known, native code gets a one-item list.
	                        for (String productID : m_productList) {
	                        	SkuDetails sku = m_Inventory.getSkuDetails(productID);
	                        	
	                        	if (sku != null) {
	                        		skuDetailList.add(sku);
	                        	}
	                        }
	                        
	                        // Switches to the GL thread so the native store-info callback runs
	                        // there rather than on the helper's thread.
	                        m_activity.runOnGLThread(new Runnable()
	                		{
	                			public void run() {
	                				GoogleStorePurchase.onResponseStoreInfo(skuDetailList);
	                			}
	                		});
	                        
	                        
	                    }
	                    else {
	                    	onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_STORE_INFO.ordinal());
	                    }
	                }
	            });
			}
		});
		
	}
	
	public static void StartRequestPurchaseStore(String productid)
	{
		Log.i(TAG, "startRequestPurchaseStore");
		GoogleStorePurchase.GetInstance().startRequestPurchaseStore(productid);
	}
	
	
	private void launchPurchaseFlow(final String productId)
	{
		
		m_iabHelper.launchPurchaseFlow(m_activity, productId, RC_REQUEST, 
				new IabHelper.OnIabPurchaseFinishedListener() {
		    public void onIabPurchaseFinished(IabResult result, Purchase info) {
		    	Log.i(TAG, "onIabPurchaseFinished");
		    	
		    	// There are three outcomes: OK caches the new purchase, already owned looks up the
		    	// cached purchase for this id, and any other response reports a purchase failure.
		    	if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
		    		// succeed 
		    		Log.d(TAG,"add purchase token " + info.getToken());
		    		m_purchaseList.add(info);
		    	}
		    	
		    	else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
		    		// item already owned: resume the pending purchase
		    		Log.d(TAG, "resume purchase:" + productId);
		  
		    			// Replaces the result's purchase with the cached one for this id; if
		    			// nothing is cached, native code gets a failure instead of a receipt.
		    			info = getPurchase(productId);
		    			
		    			if (info == null) {
		    				onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_PURCHASE_STORE.ordinal());
		    				return;
		    			}
		    	}
		    	else {
		    		onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_PURCHASE_STORE.ordinal());
		    		return;
		    	}
		    	
		    	// save current one
		    	m_currentPurchase = info;
		    	// The purchase's original JSON and signature are passed to native code unchanged.
		    	String receipt = info.getOriginalJson();
		    	String signature = info.getSignature();
		    	onResponsePurchaseStore(receipt, signature);

		    }
		});
	}
	/**
	 * Only schedules the flow on the UI thread; the outcome arrives later through the listener in
	 * launchPurchaseFlow.
	 */
	public void startRequestPurchaseStore(final String productId)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			public void run() {
				launchPurchaseFlow(productId);
			}
		});
		
	}

	/**
	 * Scans the cache in order and returns the first purchase whose SKU equals the id, or null
	 * when none matches.
	 */
	public Purchase getPurchase(String productId) {
		for (Purchase purchase : m_purchaseList) {
			Log.d(TAG, "finding:"+ purchase.getSku() + productId);
			if (purchase.getSku().equals(productId))
				return purchase;
		}
		
		Log.d(TAG, "can't find purchase for product id" + productId + m_purchaseList.size());
		return null;
	}

	public static void ConsumePurchase(String productId)
	{
		GoogleStorePurchase.GetInstance().consumePurchase(productId);
	}
	
	public void consumePurchase(String productId)
	{
		// With no saved purchase there is nothing to consume, and no failure is reported to native
		// code.
		if (m_currentPurchase == null) {
			Log.d(TAG, "purchase is NULL");
			return;
		}
		
		m_activity.runOnUiThread(new Runnable()
		{

			public void run() {
				m_iabHelper.consumeAsync(m_currentPurchase, new IabHelper.OnConsumeFinishedListener() {
			        public void onConsumeFinished(Purchase purchase, IabResult result) {
						if (result.isSuccess()) {
							Log.d(TAG, "consume successful:" + purchase.getSku());
							// remove one product from cache
							m_purchaseList.remove(purchase);
							// Cleared only on success, so after a failed consume the same purchase
							// can be consumed again.
							m_currentPurchase = null;
						}
						else {
							onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_COMSUME_PURCHASE.ordinal());
						}
			        }
			    });	
			}
			
		});
		
	}
	
	/**
	 * The store-info callback is sent from the GL thread, while the other two are called directly
	 * from helper listeners.
	 */
	private static native void onResponseStoreInfo(ArrayList<SkuDetails> list);
	private static native void onResponsePurchaseStore(String receipt, String signature);
	private static native void onPurchaseFailed(int errorCode);

	/**
	 * Logs the message as an error and then shows it to the user through alert.
	 */
	void complain(String message)
	{
		Log.e(TAG, "**** PurchaseManager Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message)
	{
		// Builds the dialog on m_activity, so it needs init to have run first.
		AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	/**
	 * Passes an activity result to the helper and returns its answer about whether the helper
	 * handled it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "GoogleStorepURCHASE handleActivityResult: " + data);
		
		return m_iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

}
