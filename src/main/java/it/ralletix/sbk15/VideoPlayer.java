/*
 * Full-screen activity that plays a video from the app's assets on a SurfaceView and reports its
 * end to native code through onCompletionNative, with a flag for whether the user ended it.
 * loadAndPlay stores the size and skip settings in static fields and starts the activity with the
 * asset path as intent data. onCreate builds the player and listeners, and onStart polls every
 * half second until play finds a valid surface. Natural completion, playback errors, the skip
 * button, failed setup and a back press all end through stop, which calls _stop, finishes the
 * activity and clears the static instance. Because _stop checks playing, native code gets a single
 * report per video.
 */
package it.ralletix.sbk15;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.FileDescriptor;
import java.io.IOException;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback {

    /**
     * Set in onCreate and cleared by stop; stop does nothing while this is null, so a second end
     * event cannot finish or report twice.
     */
    protected static VideoPlayer instance = null;
    MediaPlayer mediaPlayer;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * Assigned in onCreate and used by play to open the video asset.
     */
    protected static AssetManager aManager = null;
    protected static Intent vdIntent = null;
    /**
     * True from the moment play commits to a video until _stop; it makes repeated play calls
     * return at once and makes _stop report only once.
     */
    boolean playing = false;
    String vidfilename;
    /**
     * Set by loadAndPlay and cleared by _stop; the onStart poll only tries to play while it is
     * true, so a restarted activity does not replay a finished video.
     */
    static boolean startup = false;

    /**
     * When sw is nonzero, play fixes the surface to that width; 0 leaves the surface at its
     * default size.
     */
    static int sw = 0;
    static int sh = 0;
    /**
     * Read by the skip button; when false, clicks are ignored.
     */
    static boolean skippable;

    static void loadAndPlay(Activity game, Uri filepath, int w, int h, boolean skip) {
        if (game == null) Log.e("FatCat","videoplayer: invalid game instance");
        Log.e("FatCat","VideoPlayer loadAndPlay");
        Log.e("FatCat","h: " + h);
        Log.e("FatCat","w: " + w);

        skippable = skip;

        //startIntroVideoPlayer
        vdIntent = new Intent();
        vdIntent.setClass(game, VideoPlayer.class);
        // The Uri's string form is later passed to AssetManager.openFd, so it must be a path
        // inside the app's assets.
        vdIntent.setData(filepath);
        game.startActivity(vdIntent);

        sw = w;
        sh = h;
        startup = true;
    }

    static void stop(boolean skipped)
    {
        if (instance != null)
        {
            Log.e("FatCat","VideoPlayer stop");
            // _stop reports to native code before finish, and the null assignment afterwards makes
            // later stop calls no-ops.
            instance._stop(skipped);
            instance.finish();
            instance = null;
        }
    }

    public static native void onCompletionNative(boolean isUserAction);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        instance = this;
        Log.e("FatCat", "VideoPlayer onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);

        aManager = getAssets();

        Uri targetUri = this.getIntent().getData();
        vidfilename = targetUri.toString();

        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled, so MediaPlayer follows with
                // onCompletion, which reports the end to native code.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Log.e("FatCat", "onCompletion");
                // A natural end, or an error passed on from onError, counts as not skipped.
                stop(false);
            }
        });

        Button buttonSkipVideo = findViewById(R.id.skipButton);
        buttonSkipVideo.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (skippable)
                {
                    Log.e("FatCat", "video skip");
                    stop(true);
                }
            }
        });

        playing = false;
    }

    @Override
    protected void onStart()
    {
        Log.i("FatCat", "VideoPlayer: onStart");
        super.onStart();

        // The Handler is created on the main thread here, so the runnable runs there; it
        // reschedules itself every 500 ms only while play returns false, that is, while the
        // surface is not yet valid.
        final Handler handler = new Handler();
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
              if (startup)
              {
                  boolean ok = play();
                  if (ok == false)
                  {
                      handler.postDelayed(this, 500); // 500 millis = half second
                  }
              }
          }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A back press finishes the activity without stop(), so report it here as a user action.
        if (isFinishing() && instance == this) stop(true);
        mediaPlayer.release();
    }

    /**
     * Does nothing unless playing is set, so it reports at most once per video; clearing startup
     * also stops the onStart poll from starting playback again.
     */
    public void _stop(boolean skipped)
    {
        if (playing)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            startup = false;
            playing = false;
            onCompletionNative(skipped);
        }
    }

    /**
     * Returns false only when the surface is not ready yet. It returns true both after starting
     * playback and after a setup failure, because a failure has already ended the video through
     * stop, and either way the onStart poll stops retrying.
     */
    public boolean play()
    {
        if (playing)
        {
            return true;
        }

        if (!surfaceHolder.getSurface().isValid())
        {
          Log.i("FatCat", "VideoPlayer: invalid surface");
          return false;
        }

        // Set before setup so that if setup fails, the stop(false) in the catch passes _stop's
        // playing check and native code still gets its completion.
        playing = true;

        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.reset();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        try
        {
            try
            {
                // openFd() needs the asset to be stored uncompressed in the package. Otherwise it
                // throws, and the exception is logged and passed on below.
                AssetFileDescriptor assetFD = aManager.openFd(vidfilename);
                if (assetFD == null)
                {
                    Log.e("FatCat", "File not found in Java:" + vidfilename);
                }
                else
                {
                    long startOffset = assetFD.getStartOffset();
                    long length = assetFD.getLength();
                    FileDescriptor fd = assetFD.getFileDescriptor();

                    mediaPlayer.setDataSource(fd, startOffset, length);
                    // MediaPlayer lets the caller close the descriptor once setDataSource returns.
                    assetFD.close();

                }
            }
            catch (IOException ioe)
            {
                Log.e("FatCat", "Error: " + ioe.getMessage() + " " + ioe.getCause());
                throw ioe;
            }
            // prepare is synchronous, so the video dimensions read below are known once it
            // returns.
            mediaPlayer.prepare();
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e)
        {
            // A failed setup ends the video, so native code still gets its completion.
            e.printStackTrace();
            stop(false);
            return true;
        }

        // Scale the surface height by the screen width, keeping the video's aspect ratio.
        if (sw != 0)
        {
            int vw = mediaPlayer.getVideoWidth();
            int vh = mediaPlayer.getVideoHeight();
            // Example: a 1280x720 video with sw 1080 gives 720/1280*1080 = 607.5, so the size is
            // 1080x607. With vw 0, float division yields NaN, which casts to 0.
            int scaledHeight = (int) (((float) vh / vw) * sw);
            surfaceHolder.setFixedSize(sw, scaledHeight);
        }
        mediaPlayer.start();
        return true;
    }

    /**
     * The surface callbacks are left empty; surface readiness is found by polling isValid in play
     * instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
