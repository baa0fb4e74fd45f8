package it.ralletix.sbk15;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The program's start under Robolectric (not a test): Android creates Launcher, the native side
 * plays the intro video, and the native calls that reached the game are printed.
 * Run: mvn -B test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample
{
    @Test
    public void run()
    {
        // Host configuration: Robolectric's media player is told how long a video is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        // What the game's native code does first.
        VideoPlayer.loadAndPlay(launcher, Uri.parse("intro.mp4"), 1080, 607, true);

        // Android starts the activity that Launcher asked for, and the video plays to its end.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Native calls: " + NativeLibrary.calls);
    }
}
