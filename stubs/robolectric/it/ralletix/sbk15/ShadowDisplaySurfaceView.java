/*
 * Stand-in for the device's display, which Robolectric does not have: a SurfaceView shadow whose
 * holder hands out a valid Surface and keeps the size it was given, so that VideoPlayer can play.
 */
package it.ralletix.sbk15;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView
{
    private final DisplayHolder holder = new DisplayHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder()
    {
        return holder;
    }

    public static class DisplayHolder extends FakeSurfaceHolder
    {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        public int fixedWidth = 0;
        public int fixedHeight = 0;

        @Override
        public Surface getSurface()
        {
            return surface;
        }

        @Override
        public void setFixedSize(int width, int height)
        {
            fixedWidth = width;
            fixedHeight = height;
        }
    }
}
