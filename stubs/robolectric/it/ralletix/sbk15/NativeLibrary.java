/*
 * Stand-in for the game's native (C++) library, which is not part of this project: one Robolectric
 * shadow per class that declares native methods. Each native call is logged and recorded in calls
 * as "name(arg, arg)"; nativeCppTargetIsDistribution() answers false (a development build).
 */
package it.ralletix.sbk15;

import android.util.Log;

import it.ralletix.sbk15.assetsDownloader.AssetsDownloader;
import it.ralletix.sbk15.services.InAppBillingInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every shadow method goes through call(), which joins its arguments with ", " and writes them as
 * text, so a null argument appears as "null" and a call with no arguments as "name()". The static
 * calls list is synchronized, so shadows run on different threads can all add to it. Nothing here
 * clears it, so entries stay until a caller clears the list.
 */
public class NativeLibrary
{
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void call(String name, Object... args)
    {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            line.append(i == 0 ? "" : ", ").append(String.valueOf(args[i]));
        }
        line.append(')');
        Log.i("FatCat", "Native: " + line);
        calls.add(line.toString());
    }

    @Implements(Launcher.class)
    public static class ShadowLauncher extends ShadowActivity
    {
        @Implementation
        public static boolean nativeCppTargetIsDistribution()
        {
            call("nativeCppTargetIsDistribution");
            return false;
        }
    }

    @Implements(VideoPlayer.class)
    public static class ShadowVideoPlayer extends ShadowActivity
    {
        @Implementation
        public static void onCompletionNative(boolean isUserAction)
        {
            call("onCompletionNative", isUserAction);
        }
    }

    @Implements(VideoAdManager.class)
    public static class ShadowVideoAdManager
    {
        @Implementation
        public static void setVideoAdvReady()
        {
            call("setVideoAdvReady");
        }

        @Implementation
        public static void setVideoAdvCompleted()
        {
            call("setVideoAdvCompleted");
        }

        @Implementation
        public static void setVideoAdvFailed()
        {
            call("setVideoAdvFailed");
        }
    }

    @Implements(InAppBillingInterface.class)
    public static class ShadowInAppBillingInterface
    {
        @Implementation
        public static void notifyPurchase(String id)
        {
            call("notifyPurchase", id);
        }

        @Implementation
        public static void purchaseCancelled(String id)
        {
            call("purchaseCancelled", id);
        }

        @Implementation
        public static void nonConsumableItemPurchaseChecked(String id)
        {
            call("nonConsumableItemPurchaseChecked", id);
        }

        @Implementation
        public static void notifyError(String id, String description)
        {
            call("notifyError", id, description);
        }

        @Implementation
        public static void setInfo(String id, String title, String description, String currency, String price)
        {
            call("setInfo", id, title, description, currency, price);
        }
    }

    @Implements(AssetsDownloader.class)
    public static class ShadowAssetsDownloader
    {
        @Implementation
        public static void setDownloadStatus(long i_lBytes, long i_lTotalBytes)
        {
            call("setDownloadStatus", i_lBytes, i_lTotalBytes);
        }

        @Implementation
        public static void setDownloadCompleted(boolean i_bSucceeded)
        {
            call("setDownloadCompleted", i_bSucceeded);
        }
    }
}
