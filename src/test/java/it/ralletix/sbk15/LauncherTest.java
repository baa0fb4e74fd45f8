/*
 * Checks Launcher's life cycle under Robolectric: after setup the static asset manager opens
 * intro.mp4 with a non-zero length, and once the activity is destroyed, adding, querying and
 * buying an item reach no native callback and start no store purchase screen.
 */
package it.ralletix.sbk15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Test
    public void servesAssetsAndStopsBillingOnDestroy() throws Exception
    {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        AssetFileDescriptor video = Launcher.getAssetManager().openFd("intro.mp4");
        assertTrue(video.getLength() > 0);
        video.close();

        controller.pause().stop().destroy();
        // Cleared after destroy so only the calls made by the billing steps below are counted.
        NativeLibrary.calls.clear();
        launcher.inAppBilling.addItem("gold_pack", true);
        launcher.inAppBilling.getItemsInfo();
        launcher.inAppBilling.purchaseItem("gold_pack", true);
        assertEquals(0, NativeLibrary.calls.size());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
