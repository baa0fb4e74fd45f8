/*
 * Drives VideoPlayer activities started through VideoPlayer.loadAndPlay from a Launcher, with
 * Robolectric's media player told that every video lasts 1000 ms. The tests check that the surface
 * is sized to the requested width at the video's aspect ratio, that playing to the end reports
 * onCompletionNative(false) and finishes the activity, that the skip button ends only a skippable
 * video with onCompletionNative(true), and that a missing file, a player error or the user leaving
 * each report completion exactly once.
 */
package it.ralletix.sbk15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
    private Launcher launcher;

    @Before
    public void setUp()
    {
        // 1000 ms long with no preparation delay, so idling the looper for 2 seconds always
        // carries a video to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        NativeLibrary.calls.clear();
    }

    /**
     * Starts the player the way native code does, then builds the activity from the intent
     * Launcher fired, only created, so a test can change it before start.
     */
    private ActivityController<VideoPlayer> create(int w, boolean skip)
    {
        VideoPlayer.loadAndPlay(launcher, Uri.parse("intro.mp4"), w, 0, skip);
        return Robolectric.buildActivity(VideoPlayer.class, shadowOf(launcher).getNextStartedActivity()).create();
    }

    @Test
    public void playsToItsEndOnSurfaceKeepingAspectRatio()
    {
        ActivityController<VideoPlayer> controller = create(1080, true);
        VideoPlayer player = controller.get();
        // The video's size is set through the shadow's fields before start so the surface sizing
        // has a 1280x720 source.
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", 1280);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", 720);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDisplaySurfaceView.DisplayHolder holder = (ShadowDisplaySurfaceView.DisplayHolder) player.surfaceHolder;
        // 1080 wide at 1280x720 gives 1080 * 720 / 1280 = 607.5, truncated to 607.
        assertEquals(Arrays.asList(1080, 607), Arrays.asList(holder.fixedWidth, holder.fixedHeight));
        assertTrue(player.mediaPlayer.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // false after a natural end; skip and back give true in the tests below.
        assertEquals(Collections.singletonList("onCompletionNative(false)"), NativeLibrary.calls);
        assertTrue(player.isFinishing());
    }

    @Test
    public void skipButtonStopsOnlyASkippableVideo()
    {
        VideoPlayer player = create(0, true).setup().get();
        player.findViewById(R.id.skipButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("onCompletionNative(true)"), NativeLibrary.calls);
        assertTrue(player.isFinishing());

        NativeLibrary.calls.clear();
        player = create(0, false).setup().get();
        // Without skip the click is ignored: nothing reported, still playing, not finishing.
        player.findViewById(R.id.skipButton).performClick();
        assertTrue(NativeLibrary.calls.isEmpty());
        assertTrue(player.mediaPlayer.isPlaying());
        assertFalse(player.isFinishing());
    }

    @Test
    public void reportsCompletionOnceWhenSetupOrPlaybackFailsOrTheUserLeaves()
    {
        ActivityController<VideoPlayer> controller = create(0, false);
        // The file name is swapped before start, so setup fails on a file that does not exist.
        controller.get().vidfilename = "missing.mp4";
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onCompletionNative(false)"), NativeLibrary.calls);
        assertTrue(controller.get().isFinishing());

        NativeLibrary.calls.clear();
        VideoPlayer player = create(0, false).setup().get();
        shadowOf(player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(Collections.singletonList("onCompletionNative(false)"), NativeLibrary.calls);
        assertTrue(player.isFinishing());

        NativeLibrary.calls.clear();
        controller = create(0, false).setup();
        // Back reports completion with true; the destroy and the later stop(false) must add
        // nothing, so the list ends with one call.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        VideoPlayer.stop(false);
        assertEquals(Collections.singletonList("onCompletionNative(true)"), NativeLibrary.calls);
    }
}
