/*
 * Wraps one MoPub interstitial for the game: it loads the ad, shows it when ready, and passes
 * load, failure and dismissal events to native code through setVideoAdvReady, setVideoAdvFailed
 * and setVideoAdvCompleted. A static singleton is both the holder of the current interstitial and
 * its listener. init creates or reuses the singleton, reload swaps the interstitial, and release
 * destroys it and clears the singleton. reload and release dereference the singleton, so they need
 * a prior init.
 */
package it.ralletix.sbk15;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class VideoAdManager implements MoPubInterstitial.InterstitialAdListener
{
    private static String AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
    /**
     * Null until init and again after release; isActive and showAd rely on this to tell whether an
     * ad exists.
     */
    private static VideoAdManager instance;
    public  MoPubInterstitial     interstitialAd;

    public static void init(final Activity game)
    {
        // The instance is reused across calls, but a new interstitial is created and loaded on
        // every call, and the previous one is destroyed.
        if (instance == null) {instance = new VideoAdManager();} else {instance.interstitialAd.destroy();}

        // Create the video interstitial.
        Log.i("FatCat", "Java: CREATE VIDEO INTERSTITIAL");
        instance.interstitialAd = new MoPubInterstitial(game, AD_UNIT_ID);
        instance.interstitialAd.setInterstitialAdListener(instance);

        // Fetch a video from the ad server.
        Log.i("FatCat", "Java: LOAD VIDEO INTERSTITIAL");
        instance.interstitialAd.load();
    }

    public static boolean isActive() { return instance != null; }

    public static void reload(final Activity game)
    {
        Log.i("FatCat", "Java: VIDEO AD MANAGER RELOAD");
        // The old interstitial is destroyed before it is replaced, so only one is ever attached to
        // this listener.
        instance.interstitialAd.destroy();
        instance.interstitialAd = new MoPubInterstitial(game, AD_UNIT_ID);
        instance.interstitialAd.setInterstitialAdListener(instance);
        instance.interstitialAd.load();
    }

    public static void release()
    {
        Log.i("FatCat", "Java: VIDEO AD MANAGER RELEASED");
        instance.interstitialAd.destroy();
        instance = null;
    }

    public static void showAd()
    {
        // Show the video to the user.
        if (isActive() && instance.interstitialAd.isReady())
        {
            Log.i("FatCat", "Java: SHOW VIDEO INTERSTITIAL AD");
            instance.interstitialAd.show();
        }
    }

    /**
     * Declared native, so these bind at runtime to code in a loaded native library; a call before
     * that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void setVideoAdvReady();
    public static native void setVideoAdvCompleted();
    public static native void setVideoAdvFailed();

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        Log.i("FatCat", "Java: VIDEO INTERSTITIAL AD READY");
        setVideoAdvReady();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        Log.i("FatCat", "Java: VIDEO INTERSTITIAL FAILED TO LOAD");
        setVideoAdvFailed();
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        Log.i("FatCat", "Java: VIDEO INTERSTITIAL SHOWN");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        Log.i("FatCat", "Java: VIDEO INTERSTITIAL CLICKED");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        Log.i("FatCat", "Java: VIDEO INTERSTITIAL DISMISSED");
        // Completion is reported before the reload, so native code learns the ad ended before any
        // new ready event arrives.
        setVideoAdvCompleted();
        // The same interstitial is loaded again, so a later showAd can find it ready; a successful
        // load fires onInterstitialLoaded and setVideoAdvReady once more.
        instance.interstitialAd.load();
    }
}
