/*
 * Keeps registered surfaces and their sizes under the instance lock. getRotation turns the default
 * display's rotation step into degrees, for example ROTATION_270 (3) gives 270.
 */
package com.tencent.rtmp.video;

import android.app.ActivityThread;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;

import com.tencent.rtmp.TXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the streaming SDK's screen-capture device: keeps the surfaces the screen is
 * captured into and reads the default display's rotation.
 */
public class ScreenCapture
{
    private static final String TAG = "ScreenCapture";
    private static final ScreenCapture INSTANCE = new ScreenCapture();
    private final Map<Surface, int[]> surfaces = new HashMap<>();
    private boolean reconfiguring = false;

    public static ScreenCapture getInstance()
    {
        return INSTANCE;
    }

    public synchronized boolean addSurface(Surface surface, int width, int height)
    {
        if (surface == null)
            return false;
        surfaces.put(surface, new int[] { width, height });
        TXLog.i(TAG, "addSurface " + width + "x" + height);
        return true;
    }

    public synchronized void releaseSurface(Surface surface)
    {
        surfaces.remove(surface);
    }

    public synchronized void setReconfiguring(boolean reconfiguring, Object owner)
    {
        this.reconfiguring = reconfiguring;
        TXLog.i(TAG, "reconfiguring=" + reconfiguring + " by " + owner);
    }

    /** The default display's rotation in degrees. */
    public int getRotation()
    {
        DisplayManager manager = (DisplayManager) ActivityThread.currentApplication().getSystemService(Context.DISPLAY_SERVICE);
        return manager.getDisplay(Display.DEFAULT_DISPLAY).getRotation() * 90;
    }
}
