package com.tencent.rtmp.video;

/**
 * Starts capture: the output encoder is set up on its own thread while the caller waits.
 */
public class VideoCaptureSession
{
    final VideoEncoder output;
    final VideoEncoder source;
    final Object lock = new Object();

    public VideoCaptureSession(VideoEncoder source, VideoEncoder output)
    {
        this.source = source;
        this.output = output;
    }

    /**
     * Returns once StartCaptureTask has run on the output's thread. The lock is held from the post
     * until wait releases it, so the task's notify cannot come before the wait.
     */
    public void start(SizeUtil.EncodeConfig config)
    {
        synchronized (this.lock)
        {
            this.output.post(new StartCaptureTask(this, config));
            try
            {
                this.lock.wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
