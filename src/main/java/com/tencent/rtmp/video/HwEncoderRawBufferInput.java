/*
 * Feeds caller-supplied frame buffers into a video encoder: each feed call copies the bytes into a
 * FrameTask and posts it to the configured VideoEncoder, and when the task runs it uploads the
 * copy into a YuvFilter and asks the encoder to encode. init must run first; it stores the
 * EncoderConfig, builds the chain as YuvFilter then CameraInputFilter with an optional overlay,
 * and sets the inited flag that every feed call checks. destroy clears that flag, so frames fed
 * afterwards are only logged and dropped.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

public class HwEncoderRawBufferInput extends FilterChain
{
    public static final String TAG = HwEncoderRawBufferInput.class.getSimpleName();
    private YuvFilter encoder;
    /**
     * Set by init right after the YuvFilter joins the chain and cleared by destroy; each feed path
     * checks it before copying anything.
     */
    private boolean inited = false;
    private EncoderConfig config = null;

    @Override
    public final void destroy()
    {
        super.destroy();
        this.inited = false;
    }

    /**
     * The three YUV entry points differ only in the type number they pass through queueFrame to
     * uploadYuv.
     */
    public final void feedFrame(byte[] data, int width, int height)
    {
        queueFrame(data, width, height, 1);
    }

    public final void feedFrameType3(byte[] data, int width, int height)
    {
        queueFrame(data, width, height, 3);
    }

    public final void feedFrameType2(byte[] data, int width, int height)
    {
        queueFrame(data, width, height, 2);
    }

    /**
     * The task's type stays at its default 0; run only passes type to uploadYuv, so raw frames
     * never use it.
     */
    public final void feedRawFrame(byte[] data, int width, int height)
    {
        if (!inited)
        {
            TXLog.e(TAG, "HWEncoderRawBuffInput not inited");
        } else
        {
            FrameTask task = new FrameTask();
            task.rawData = new byte[data.length];
            task.yuvData = null;
            task.width = width;
            task.height = height;
            // The copy lets the caller reuse its buffer once this returns, since the task may run
            // after the call has finished.
            System.arraycopy(data, 0, task.rawData, 0, data.length);
            // Without an output the copied task is discarded silently.
            if ((this.config != null) && (this.config.output != null))
                this.config.output.post(task);
        }
    }

    /**
     * Copies data into yuvData and leaves rawData null, so run takes only the YUV upload branch.
     * Any exception, such as one from a null array, is logged rather than thrown.
     */
    private void queueFrame(byte[] data, int width, int height, int type)
    {
        try
        {
            if (!inited)
            {
                TXLog.e(TAG, "HWEncoderRawBuffInput not inited");
            } else
            {
                FrameTask task = new FrameTask();
                task.rawData = null;
                task.yuvData = new byte[data.length];
                task.width = width;
                task.height = height;
                task.type = type;
                System.arraycopy(data, 0, task.yuvData, 0, data.length);
                if ((this.config != null) && (this.config.output != null))
                    this.config.output.post(task);
            }
        }
        catch (Exception e)
        {
            TXLog.e(TAG, "encodeYUV exception:" + e.toString());
        }
    }

    @Override
    public final boolean init(Setup setup)
    {
        boolean result = false;
        // Any other Setup type returns false without touching state.
        if (!(setup instanceof EncoderConfig))
            return result;
        this.config = (EncoderConfig) setup;
        this.encoder = new YuvFilter();
        this.encoder.init();
        this.encoder.onOutputSizeChanged(this.config.inputConfig.width, this.config.inputConfig.height);
        // The YuvFilter is added first and the CameraInputFilter second, which fixes their order
        // in the chain.
        addFilter(this.encoder);
        this.inited = true;
        CameraInputFilter cameraInput = new CameraInputFilter();
        cameraInput.init();
        cameraInput.onInputSizeChanged(this.config.inputConfig.width, this.config.inputConfig.height);
        cameraInput.onOutputSizeChanged(this.config.inputConfig.width, this.config.inputConfig.height);
        if (this.config.inputConfig.overlay != null)
        {
            // Offsets are normalized to the output size and scaled like the overlay itself
            float scale = SizeUtil.calcScale(this.config.inputConfig.scaleSource, this.config.inputConfig.scaleTarget);
            // The float cast avoids integer division: overlayX 100 on a width of 1280 with scale
            // 0.5 gives 100 / 1280 * 0.5 = 0.0390625, where int division would give 0.
            float xOff = (float) this.config.inputConfig.overlayX / this.config.inputConfig.width * scale;
            float yOff = (float) this.config.inputConfig.overlayY / this.config.inputConfig.height * scale;
            TXLog.i(TAG, "scale=" + scale + ",xOff=" + xOff + ",yOff=" + yOff);
            cameraInput.setOverlay(this.config.inputConfig.overlay, xOff, yOff, scale);
            cameraInput.setOverlayEnabled(true);
        } else
        {
            cameraInput.setOverlayEnabled(false);
        }
        cameraInput.onDisplaySizeChanged(this.config.inputConfig.width, this.config.inputConfig.height);
        addFilter(cameraInput);
        result = true;
        return result;
    }

    /**
     * Setup passed to init: inputConfig supplies frame size and overlay settings, and output
     * receives posted FrameTasks and performs the encode.
     */
    public static final class EncoderConfig extends Setup
    {
        public SizeUtil.EncodeConfig inputConfig = null;
        public VideoEncoder output = null;
    }

    // Uploads one queued frame on the encoder thread and triggers encoding
    private final class FrameTask implements Runnable
    {
        byte[] rawData;
        int type;
        byte[] yuvData;
        int width;
        int height;

        @Override
        public final void run()
        {
            // Does nothing when no YuvFilter was created; a task carries either rawData or
            // yuvData, and whichever is non-null is uploaded before encodeFrame is called.
            if (HwEncoderRawBufferInput.this.encoder != null)
            {
                if (this.rawData != null)
                    HwEncoderRawBufferInput.this.encoder.uploadRgba(this.rawData, this.width, this.height);
                if (this.yuvData != null)
                    HwEncoderRawBufferInput.this.encoder.uploadYuv(this.yuvData, this.width, this.height, this.type);
                if (HwEncoderRawBufferInput.this.config.output != null)
                    HwEncoderRawBufferInput.this.config.output.encodeFrame();
            }
        }
    }
}
