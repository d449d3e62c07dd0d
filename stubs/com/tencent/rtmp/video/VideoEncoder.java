package com.tencent.rtmp.video;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.rtmp.TXLog;

/**
 * Stand-in for the streaming SDK's hardware video encoder: a GL thread of its own that shares the
 * GL context of the source it is attached to, draws its encoder chain and counts each frame.
 */
public class VideoEncoder
{
    private static final String TAG = "VideoEncoder";
    private final Handler handler;
    private final Object glContext = new Object();
    Object sharedContext = null;
    FilterChain previewChain = null;
    FilterChain encoderChain = null;
    int width = 0;
    int height = 0;
    Object encoderParam = null;
    private int frames = 0;

    public VideoEncoder()
    {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task)
    {
        handler.post(task);
    }

    /** This thread's GL context, which an encoder attached to it shares. */
    public Object getHandle()
    {
        return glContext;
    }

    public void attach(Object handle)
    {
        sharedContext = handle;
    }

    public void setFilterChains(FilterChain preview, FilterChain encoder)
    {
        previewChain = preview;
        encoderChain = encoder;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        if (encoderChain != null)
            encoderChain.setOutputSize(width, height);
    }

    public void setEncoderParam(Object param)
    {
        encoderParam = param;
    }

    public void encodeFrame()
    {
        if (encoderChain != null)
            encoderChain.draw(0);
        frames++;
        TXLog.i(TAG, "encoded frame " + frames + " " + width + "x" + height);
    }
}
