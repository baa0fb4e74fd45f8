/*
 * Stand-in for the store's billing service, which is not part of this project: what one inventory
 * query found, the items owned and the listings asked for.
 */
package it.ralletix.sbk15.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }

    public boolean hasDetails(String sku)
    {
        return mSkuMap.containsKey(sku);
    }
}
