/*
 * Stand-in for the MoPub ad SDK and its ad server, which are not part of this project. It serves
 * one ready ad for every load with an ad unit id, and answers later on the main thread's queue, as
 * the SDK does: load -> onInterstitialLoaded (or onInterstitialFailed without an ad unit id);
 * show -> onInterstitialShown, then onInterstitialDismissed when the user closes the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial
{
    public interface InterstitialAdListener
    {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady = false;
    private boolean mDestroyed = false;

    public MoPubInterstitial(Activity activity, String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        mListener = listener;
    }

    public void load()
    {
        answer(() -> {
            if (mAdUnitId == null || mAdUnitId.isEmpty())
            {
                mListener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            }
            else
            {
                mReady = true;
                mListener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady()
    {
        return mReady && !mDestroyed;
    }

    public void show()
    {
        if (isReady())
        {
            mReady = false;
            answer(() -> mListener.onInterstitialShown(this));
            answer(() -> mListener.onInterstitialDismissed(this));
        }
    }

    public void destroy()
    {
        mDestroyed = true;
        mReady = false;
    }

    // Posts a callback that is dropped once the interstitial is destroyed or has no listener.
    private void answer(final Runnable callback)
    {
        mHandler.post(() -> {
            if (!mDestroyed && mListener != null)
            {
                callback.run();
            }
        });
    }
}
