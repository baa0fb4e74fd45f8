/*
 * Stand-in for the store's billing service, which is not part of this project: the answer to one
 * billing request. Response 0 is success.
 */
package it.ralletix.sbk15.util;

public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isFailure()
    {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
