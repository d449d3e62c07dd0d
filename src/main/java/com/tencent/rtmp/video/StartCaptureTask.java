/*
 * Starts a capture session: it binds the owner's output to the source handle, installs a
 * factory-built chain (type 2) with an EncoderConfig that pairs this config with that output, and
 * applies size and encoder parameters. It then reports capture as started and notifies a waiter on
 * the owner's lock.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class StartCaptureTask implements Runnable
{
    final VideoCaptureSession owner;
    final SizeUtil.EncodeConfig config;

    StartCaptureTask(VideoCaptureSession owner, SizeUtil.EncodeConfig config)
    {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void run()
    {
        owner.output.attach(this.owner.source.getHandle());
        HwEncoderRawBufferInput.EncoderConfig encoderConfig = new HwEncoderRawBufferInput.EncoderConfig();
        encoderConfig.inputConfig = this.config;
        encoderConfig.output = this.owner.output;
        this.owner.output.setFilterChains(null, FilterChainFactory.getInstance().create(2, encoderConfig));
        this.owner.output.setSize(this.config.width, this.config.height);
        this.owner.output.setEncoderParam(this.config.encoderParam);
        TXRtmpApi.setVideoCaptureState(true);
        // Wake the thread waiting for capture to start
        synchronized (this.owner.lock)
        {
            this.owner.lock.notify();
        }
    }
}
