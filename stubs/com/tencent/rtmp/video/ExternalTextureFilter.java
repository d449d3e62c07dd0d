package com.tencent.rtmp.video;

import android.opengl.GLES11Ext;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** Stand-in for the streaming SDK's filter that draws an external (SurfaceTexture) texture. */
public class ExternalTextureFilter extends GPUImageFilter
{
    public ExternalTextureFilter()
    {
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        fragmentShader = "#extension GL_OES_EGL_image_external : require\nvarying highp vec2 uv;\n"
                + "uniform samplerExternalOES tex;\nvoid main() { gl_FragColor = texture2D(tex, uv); }";
    }
}
