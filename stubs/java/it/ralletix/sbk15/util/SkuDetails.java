/*
 * Stand-in for the store's billing service, which is not part of this project: an item's listing,
 * read from a line of catalog.properties ("title|description|currency|priceAmountMicros").
 */
package it.ralletix.sbk15.util;

public class SkuDetails
{
    private final String[] mFields;

    public SkuDetails(String catalogLine)
    {
        mFields = catalogLine.split("\\|");
    }

    public String getTitle()
    {
        return mFields[0];
    }

    public String getDescription()
    {
        return mFields[1];
    }

    public String getPriceCurrencyCode()
    {
        return mFields[2];
    }

    public String getPriceAmountMicros()
    {
        return mFields[3];
    }
}
