/*
 * Stand-in for the store's billing service and its client, which are not part of this project.
 * The store account is kept statically, as it outlives one helper: the catalog read from
 * catalog.properties and the ids it owns, none at start. A purchase starts the store's purchase
 * screen and waits for its answer; only RESULT_OK (the user paid) makes an item owned.
 */
package it.ralletix.sbk15.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class IabHelper
{
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;

    // The store account: its catalog and the ids it owns.
    static final Properties sCatalog = readCatalog();
    public static final Set<String> sOwnedSkus = new HashSet<String>();

    private boolean mDebugLog = false;
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The context and the public key are ignored, so no purchase signature is ever checked here;
     * the real helper keeps both to bind the billing service and verify purchases.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        logDebug("startSetup");
        // Answers at once, on the caller's thread, always with success; the real helper binds the
        // billing service and reports later, and can fail.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose()
    {
        logDebug("dispose");
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
    {
        logDebug("queryInventoryAsync " + moreSkus);
        Inventory inventory = new Inventory();
        for (String sku : sOwnedSkus)
        {
            inventory.mPurchaseMap.put(sku, new Purchase(sku));
        }
        if (querySkuDetails && moreSkus != null)
        {
            for (String sku : moreSkus)
            {
                if (sCatalog.containsKey(sku))
                {
                    inventory.mSkuMap.put(sku, new SkuDetails(sCatalog.getProperty(sku)));
                }
            }
        }
        // Answers synchronously on the caller's thread; the real helper queries on a background
        // thread and posts the result to the UI thread.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        logDebug("launchPurchaseFlow " + sku);
        if (sOwnedSkus.contains(sku))
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != mRequestCode || mPurchaseListener == null)
        {
            return false;
        }
        logDebug("handleActivityResult " + resultCode);
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_OK)
        {
            sOwnedSkus.add(mPurchasingSku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mPurchasingSku));
        }
        else
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
    {
        logDebug("consumeAsync " + purchase.getSku());
        if (sOwnedSkus.remove(purchase.getSku()))
        {
            // Consumes synchronously on the caller's thread; the real helper does this on a
            // background thread.
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        }
        else
        {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        }
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d("IabHelper", msg);
        }
    }

    private static Properties readCatalog()
    {
        Properties catalog = new Properties();
        try (InputStream in = IabHelper.class.getResourceAsStream("catalog.properties"))
        {
            catalog.load(in);
        }
        catch (Exception e)
        {
            Log.e("IabHelper", "catalog: " + e.getMessage());
        }
        return catalog;
    }
}
