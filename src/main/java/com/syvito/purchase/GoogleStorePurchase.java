/*
 * Wraps the in-app billing helper as a single shared instance that the cocos2d-x game drives
 * through the static entry points and that answers through the native callbacks. init creates the
 * helper and starts setup; on success it loads the purchases the store already knows into
 * m_purchaseList. Store queries and purchase launches move onto the UI thread, and store details
 * go back to native code on the GL thread. A purchase that succeeds or is already owned becomes
 * m_currentPurchase, which consumePurchase later consumes and removes from the list. Failures are
 * reported as E_ERROR_CODE ordinals through onPurchaseFailed, and the activity must forward
 * activity results to handleActivityResult so a purchase flow can finish.
 */
package com.syvito.purchase;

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

public class GoogleStorePurchase {
	/**
	 * Created in init and used by every billing call, so init must run before any request method.
	 */
	private IabHelper m_iabHelper;
    private String m_base64EncodedPublicKey;
	private static final String TAG = "PurchaseManager";
	/**
	 * Set to true only when setup succeeds and never reset afterwards.
	 */
	private boolean m_isSupportBilling = false;
	private Inventory m_Inventory = null;
	/**
	 * Replaced on each store-info request; the query callback iterates whichever list is current
	 * when it runs.
	 */
	private ArrayList<String> m_productList  = null;
	/**
	 * Filled by the inventory query started in init, grows when a purchase succeeds and shrinks
	 * when a consume succeeds.
	 */
	private List<Purchase> m_purchaseList;
	/**
	 * The purchase last reported to native code and waiting to be consumed; cleared once a consume
	 * succeeds.
	 */
	private Purchase m_currentPurchase = null;

	//Report to cocos2d-x
	private static native void onResponseStoreInfo(ArrayList<SkuDetails> list);
    /**
     * signedData is the purchase's original JSON and signature is its store signature, both passed
     * unchanged.
     */
    private static native void onResponsePurchaseStore(String signedData, String signature);
    private static native void onPurchaseFailed(int error_code);
    
	Cocos2dxActivity m_activity = null;
	   
	/**
	 * Native code receives ordinals, so the order of the constants is the numbering: ERROR_SET_UP
	 * arrives as 0 and ERROR_REQUEST_STORE_INFO as 1. Reordering them changes the codes native
	 * code sees.
	 */
	enum E_ERROR_CODE	{		
		ERROR_SET_UP,
		ERROR_REQUEST_STORE_INFO,
		ERROR_REQUEST_PURCHASE_STORE,
		ERROR_REQUEST_COMSUME_PURCHASE,
	};
	
	
	static GoogleStorePurchase s_instance = null;
	private GoogleStorePurchase()
	{
	}
	
	/**
	 * Lazily creates the instance on first call, without synchronization.
	 */
	static public GoogleStorePurchase GetInstance()
	{
		if(s_instance == null)
		{
			s_instance = new GoogleStorePurchase();
		}
		
		return s_instance;
	}
	
    /**
     * May run only once, because a second call finds m_activity set and throws. Setup completes
     * asynchronously, so isBillingSupport returns false until the setup callback succeeds.
     */
    public void init(Cocos2dxActivity activity, String base64EncodedPublicKey) throws Exception
	{
    	if(m_activity != null)
		{
    		throw new Exception("PurchaseManager already be initialized");
    	}
    	
    	m_base64EncodedPublicKey = base64EncodedPublicKey;
    	m_activity = activity;

        Log.d(TAG, "Creating IAB helper.");
        m_iabHelper = new IabHelper(m_activity, m_base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        m_iabHelper.enableDebugLogging(true);

        // Initialize the SDK
        Log.d(TAG, "Starting setup.");
        m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (result.isSuccess()) {
                	m_isSupportBilling = true;                                        
                	// Loads the purchases already owned without SKU details, so getPurchase can
                	// later find an item that was bought but never consumed.
                	m_iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
        				@Override
        				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        					m_purchaseList = inv.getAllPurchases();
        					for(Purchase p : m_purchaseList) {
        						Log.i(TAG, "pending purchase:" + p.getOriginalJson());
        					}
        				}
                	});


                } else {
                	// A failed setup reaches native code as code 0.
                	onPurchaseFailed(E_ERROR_CODE.ERROR_SET_UP.ordinal());
                    return;
                }
            }
        });


	}
    
    public boolean isBillingSupport() {
    	return m_isSupportBilling;
    }
    
    public static void StartRequestStoreInfo(String[] productList)
    {
        Log.i(TAG, "StartRequestStoreInfo");
        GoogleStorePurchase.GetInstance().startRequestStoreInfo(productList);
    }


    /**
     * Copies the array into m_productList and then queries the inventory with details on the UI
     * thread. The details the store knows are sent back in request order, and unknown SKUs are
     * skipped: a request for "a" and "b" where only "b" exists returns a one-element list.
     */
    public void startRequestStoreInfo(String[] productList)
    {
    	m_productList = new ArrayList<String>();
    	
    	for (int i = 0; i < productList.length; i++)
    	{
	    	m_productList.add(productList[i]);
	    	Log.i(TAG, "check ProductID on store:" + productList[i]);
    	}
    	
    	m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	m_iabHelper.queryInventoryAsync(true, m_productList, new IabHelper.QueryInventoryFinishedListener() 
		    	{
		            @Override
		            public void onQueryInventoryFinished(IabResult result,
		                Inventory inventory) 
		            {
		            	 Log.d(TAG, "Query inventory finished.");
		            	
		                 if (result.isSuccess())
		                 {
		                 	Log.d(TAG, "Query inventory was successful.");
		        		
				            m_Inventory = inventory;

				            final ArrayList<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();
		        	        
		        	        for (String sku : m_productList)
		    		        {
		        	        	SkuDetails detail = m_Inventory.getSkuDetails(sku);
		        	        	if(detail != null)
		        	        	{
		        	        		skuDetailList.add(detail);
		        	        	}
		    		        }
		        	        
		        	        // The native callback runs on the cocos2d-x GL thread, which is why
		        	        // the list is built here and captured as final.
		        	        m_activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onResponseStoreInfo(skuDetailList);
								}
		        	        });
				        }
				        else 
				        {
	                	 onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_STORE_INFO.ordinal());
	                	 return;
				        }
		            }
		        });
			}
    	});
    }
    
    public static void StartRequestPurchaseStore(String productId)
    {
        Log.i(TAG, "startRequestPurchaseStore");
        GoogleStorePurchase.GetInstance().startRequestPurchaseStore(productId);
    }
    
    /**
     * Handles three outcomes. OK adds the new purchase to the list; ITEM_ALREADY_OWNED looks up
     * the stored purchase so an earlier unconsumed buy can be resumed; anything else reports
     * failure. Both success paths send the purchase JSON and signature to native code.
     */
    private void launchPurchaseFlow(final String productId) {
    	// RC_REQUEST must match the requestCode that the activity passes to handleActivityResult.
    	m_iabHelper.launchPurchaseFlow(m_activity, productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.i(TAG, "onIabPurchaseFinished");
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                	Log.d(TAG, "add purchase token " + purchase.getToken());
                	m_purchaseList.add(purchase);
                } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                	Log.d(TAG, "resume purchase:" + productId);
                	// For an already-owned item the callback's purchase is replaced by the one
                	// recorded in m_purchaseList.
                	purchase = getPurchase(productId);
                	if(purchase == null) {
                		onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_PURCHASE_STORE.ordinal());
                    	return;
                	}
                } else {
                	onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_PURCHASE_STORE.ordinal());
                	return;
                }
                
                // Remembered so that a later consumePurchase consumes this purchase.
                m_currentPurchase = purchase;

                String signedData = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                
                GoogleStorePurchase.onResponsePurchaseStore(signedData, signature);
            }
        });
    }

    public void  startRequestPurchaseStore(final String productId)
    {
    	m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	launchPurchaseFlow(productId);
			}
    	});
    }
    
    /**
     * Linear search that returns the first purchase whose SKU equals productId, or null when none
     * matches.
     */
    public Purchase getPurchase(String productId) {
    	Purchase match = null;
    	for(Purchase p : m_purchaseList) {

    		Log.d(TAG, "finding:" + p.getSku() + productId);
    		if(p.getSku().equals(productId)) {
    			match = p;
    			break;
    		}
    	}

    	if(match == null) {
    		Log.d(TAG,"can't find purchase for product id" + productId + m_purchaseList.size());
    	}
    	
    	return match;
    }
	
    public static void ConsumePurchase(String productId)
    {
    	GoogleStorePurchase.GetInstance().consumePurchase(productId);
    }
    /**
     * Consumes m_currentPurchase on the UI thread; the productId argument does not choose which
     * purchase is consumed.
     */
    public void consumePurchase(String productId) {
    	if(m_currentPurchase == null) {
    		Log.d(TAG, "purchase is NULL");
    	} else {
    		m_activity.runOnUiThread(new Runnable() {
            	@Override
            	public void run() {
            		m_iabHelper.consumeAsync(m_currentPurchase, new IabHelper.OnConsumeFinishedListener() {
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							if (result.isSuccess()) {
								Log.d(TAG, "consume successful:" + purchase.getSku());

								// Removing it stops getPurchase from returning an already consumed
								// item on a later already-owned resume.
								m_purchaseList.remove(purchase);

								m_currentPurchase = null;
							} else {
								// On failure m_currentPurchase is kept, so calling consumePurchase
								// again retries the same purchase.
								onPurchaseFailed(E_ERROR_CODE.ERROR_REQUEST_COMSUME_PURCHASE.ordinal());
							}
						}
            		});
            	}
    		});
    	}
    }

	   void complain(String message) {
	        Log.e(TAG, "**** PurchaseManager Error: " + message);
	        alert("Error: " + message);
	   }

	   /**
	    * Shows a dialog with one OK button that only dismisses it, so it needs to run on the UI
	    * thread.
	    */
	   void alert(String message) {
			AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
	        bld.setMessage(message);
	        bld.setNeutralButton("OK", null);
	        Log.d(TAG, "Showing alert dialog: " + message);
	        bld.create().show();
	   }
	    
	   /**
	    * Returns whatever the helper returns for the forwarded result; the purchase flow finishes
	    * only when the result carries RC_REQUEST.
	    */
	   public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	   {
	    	Log.d(TAG, "GoogleStorepURCHASE handleActivityResult: " + data);
	        return m_iabHelper.handleActivityResult(requestCode, resultCode, data);
		}

	/**
	 * The request code passed to launchPurchaseFlow, and the one that handleActivityResult must
	 * receive.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary code
	    
	    
}
