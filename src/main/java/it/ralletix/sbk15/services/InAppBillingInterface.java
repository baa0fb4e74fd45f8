/*
 * Connects a game activity and an in-app billing helper to native code. Items are registered with
 * a consumable flag, then price lookups, purchases and owned-item checks run asynchronously on the
 * UI thread, and their results reach the game through static native callbacks. mItemMap is shared
 * state: both query listeners read it when their query finishes and then clear it, so items must
 * be added again before each query. A consumable purchase is consumed first and is reported only
 * once consumption succeeds, while a non-consumable one is reported at once. Activity results must
 * be forwarded through HandleActivityResult so a purchase flow can finish.
 */
package it.ralletix.sbk15.services;

import android.content.Intent;

import it.ralletix.sbk15.Launcher;
import it.ralletix.sbk15.util.IabHelper;
import it.ralletix.sbk15.util.IabResult;
import it.ralletix.sbk15.util.Inventory;
import it.ralletix.sbk15.util.Purchase;
import it.ralletix.sbk15.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

////////////////////////////////////////////////////////////////////////////////
public class InAppBillingInterface
{
	// The helper object
	private IabHelper mHelper = null;
	// Notifies the purchase once its consumption has succeeded
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		    // Only a successful consumption is reported; a failed one produces no callback to the
		    // native side.
		    public void onConsumeFinished(final Purchase purchase, final IabResult result) {      
		    	if(!result.isFailure())
		    	{
		    		notifyPurchase(purchase.getSku());
		    	}
		    }
	};
	
	private Launcher mGame = null;
	/**
	 * Maps each store id to whether it is consumable; re-adding an id overwrites its flag.
	 */
	private HashMap<String, Boolean> mItemMap = null;
	private String mSecureRandomString = null;

	static final int RC_REQUEST = 5891245;

	/**
	 * These five static native callbacks carry every result of this class back to the game.
	 */
	public native static void notifyPurchase(String id);
	public native static void purchaseCancelled(String id);
	public native static void nonConsumableItemPurchaseChecked(String id);
	public native static void notifyError(String id, String description);
	public native static void setInfo(String id, String title, String description, String currency, String price);

////////////////////////////////////////////////////////////////////////////////
	public InAppBillingInterface(Launcher game)
	{
		mGame = game;
		mItemMap = new HashMap<String, Boolean>();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(game, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set this to false).
		if(Launcher.nativeCppTargetIsDistribution()) mHelper.enableDebugLogging(false);
		else mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// Both branches return without storing the outcome, so later calls go ahead
				// whenever mHelper is non-null.
				if (!result.isFailure()) {
					// Hooray, IAB is fully set up!
					return;
				}else {
					// Oh noes, there was a problem....
					return;
				}
			}
		});
	}

	public void destroyService() {
		if(mHelper != null)
		{
			mHelper.dispose();
			// After nulling, the public methods and the query and purchase listeners check mHelper
			// and do nothing.
			mHelper = null;
		}
	}

	public void addItem(String id, boolean consumable) {
		mItemMap.put(id, consumable);
	}

	public void getItemsInfo() {
		if(mHelper != null)
		{
			mGame.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					try
					{
						ArrayList<String> skuList = new ArrayList<String> ();
						for(String id: mItemMap.keySet())
						{
							skuList.add(id);
						}
						// Passing true requests SKU details as well as purchases, for every
						// registered id; QueryInventoryFinishedListener handles the result.
						mHelper.queryInventoryAsync(true, skuList, new QueryInventoryFinishedListener());
					}
					catch (Exception e)
					{
					}
				}
			});
		}
	}

	public void purchaseItem(final String id, final boolean consumable) {
		if(mHelper != null)
		{
			mGame.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					// The purchase is started with an empty developer payload.
					String payload = "";
					try
					{
						// The flow can only finish once the activity's result for RC_REQUEST
						// reaches HandleActivityResult.
						mHelper.launchPurchaseFlow(mGame, id, RC_REQUEST, new OnIabPurchaseFinishedListener(id, consumable), payload);
					}
					catch (Exception e)
					{

					}
				}
			});
		}

	}

	public void checkItemsPurchased(final boolean notify) {
		if(mHelper != null)
		{
			mGame.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					try
					{
						// Passing false and null fetches only owned purchases, without SKU
						// details.
						mHelper.queryInventoryAsync(false, null, new QueryPurchaseFinishedListener(notify));
					}
					catch (Exception e)
					{
					}
				}
			});
		}
	}

	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper reports whether it handled the result; false is returned after disposal, so
		// the caller handles the result itself.
		if(mHelper!=null) return mHelper.handleActivityResult(requestCode, resultCode, data);
		return false;
	}

	// Starts the asynchronous consumption of the purchase
	private void consumePurchase(Purchase purchase)
	{
		try
		{
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
		catch (Exception e)
		{
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	class OnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
	{
		public String mItemStoreKey;
		public boolean mIsConsumable;

		public OnIabPurchaseFinishedListener(String item, boolean consumable) {
			mItemStoreKey = item;
			mIsConsumable = consumable;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if(mHelper != null)
			{
				if (result.isFailure())
				{
					int code = result.getResponse ();
					// Item already owned
					if(code == 7)
					{
						// The owned purchase is taken from the signature-checked inventory
						mItemMap.put(mItemStoreKey, mIsConsumable);
						// The id is put back because the query listener only visits ids in
						// mItemMap, which an earlier query may have cleared. Passing true makes an
						// owned non-consumable item be reported as purchased, and an owned
						// consumable item be consumed again.
						try
						{
							mHelper.queryInventoryAsync(false, null, new QueryPurchaseFinishedListener(true));
						}
						catch (Exception e)
						{
						}

					}
					// User cancelled 
					else if(code == -1005)
					{
						purchaseCancelled(mItemStoreKey);
					}
					else
					{
						notifyError(mItemStoreKey, result.getMessage ());
					}
				}
				else {
					// For consumables, notifyPurchase comes later from mConsumeFinishedListener,
					// after consumption succeeds.
					if(mIsConsumable)
					{
						consumePurchase(purchase);
					}
					else
					{
						nonConsumableItemPurchaseChecked(mItemStoreKey);
						notifyPurchase(mItemStoreKey);
					}
				}
			}
		}
	};

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	class QueryPurchaseFinishedListener implements IabHelper.QueryInventoryFinishedListener
	{
		private boolean mNotifyPurchase;

		public QueryPurchaseFinishedListener(boolean notify)
		{
			mNotifyPurchase = notify;
		}

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{ 
			if(mHelper != null)
			{
				if (result.isFailure()) {
					return;
				}

				// Given the map {coins: true, noads: false}, both owned, and mNotifyPurchase
				// false: coins is consumed and then reported on success, and noads gets only
				// nonConsumableItemPurchaseChecked.
				for(String id: mItemMap.keySet())
				{
					Purchase p = inventory.getPurchase(id);
					if(p != null)
					{
						if(mItemMap.get(id))
						{
							consumePurchase(p);
						}
						else
						{
							nonConsumableItemPurchaseChecked(id);
							if(mNotifyPurchase) notifyPurchase(id);
						}
					}
				}

				// Clearing here means a later query sees no ids unless addItem is called again.
				mItemMap.clear();
			}
		}      
	};

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			if(mHelper != null)
			{	
				if (result.isFailure()) {
					return;
				}
				else
				{
					for(String id: mItemMap.keySet())
					{
						if(inventory.hasDetails(id))
						{
							SkuDetails skuDetail = inventory.getSkuDetails(id);
							// The price is passed on as a micros amount, so 0.99 arrives as
							// 990000.
							String price = skuDetail.getPriceAmountMicros();
							String currency = skuDetail.getPriceCurrencyCode();
							String title = skuDetail.getTitle();
							String description = skuDetail.getDescription();
							setInfo(id, title, description, currency, price);
						}
					}
				}

				// The map is cleared even if no id had details, so items must be added again
				// before the next query.
				mItemMap.clear();
			}
		}      
	};
};
