/*
 * Stand-in for the store's billing service, which is not part of this project: an item that the
 * store account owns.
 */
package it.ralletix.sbk15.util;

public class Purchase
{
    private final String mSku;

    public Purchase(String sku)
    {
        mSku = sku;
    }

    public String getSku()
    {
        return mSku;
    }
}
