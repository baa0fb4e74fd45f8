/*
 * Checks the video ad cycle as native code sees it: init loads an ad and reports it ready, showing
 * it reports completion and then readiness of the next ad, and after release nothing more is
 * reported and the manager is inactive. A second test empties the ad unit id so the load fails and
 * only the failure reaches native code.
 */
package it.ralletix.sbk15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest
{
    private Launcher launcher;

    @Before
    public void setUp()
    {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        NativeLibrary.calls.clear();
    }

    @Test
    public void showsAdThenLoadsTheNextUntilReleased()
    {
        VideoAdManager.init(launcher);
        // Runs the work queued on the main looper before the native calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("setVideoAdvReady()"), NativeLibrary.calls);

        VideoAdManager.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("setVideoAdvReady()", "setVideoAdvCompleted()", "setVideoAdvReady()"), NativeLibrary.calls);

        VideoAdManager.release();
        VideoAdManager.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Still three: the show after release added nothing.
        assertEquals(3, NativeLibrary.calls.size());
        assertFalse(VideoAdManager.isActive());
    }

    @Test
    public void failedLoadReachesNative()
    {
        // The id is static, so it is saved here and restored in finally to keep the empty value
        // out of later tests in the same run.
        String adUnitId = ReflectionHelpers.getStaticField(VideoAdManager.class, "AD_UNIT_ID");
        ReflectionHelpers.setStaticField(VideoAdManager.class, "AD_UNIT_ID", "");
        try
        {
            VideoAdManager.init(launcher);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("setVideoAdvFailed()"), NativeLibrary.calls);
        }
        finally
        {
            VideoAdManager.release();
            ReflectionHelpers.setStaticField(VideoAdManager.class, "AD_UNIT_ID", adUnitId);
        }
    }
}
