/*
 * Draws a texture through a list of GPUImageFilters. setOutputSize must run before a draw with two
 * or more filters, because it tells each filter the size and builds the framebuffer and texture
 * arrays that draw indexes by filter position. The arrays stay null until then. destroy releases
 * the filters and the GL objects and empties the chain. Subclasses supply init, and may supply
 * handleCommand.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Filters drawn in the order they were added: each but the last draws into a framebuffer of its
 * own and hands its texture on, the last draws to the bound target.
 */
public abstract class FilterChain
{
    /**
     * The order of this list is the draw order, and index i pairs with framebuffers[i] and
     * textures[i].
     */
    protected final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
    protected int width = 0;
    protected int height = 0;
    /**
     * These arrays are sized to filters.size() when they are made; createBuffers at an unchanged
     * size does not resize them.
     */
    protected int[] framebuffers = null;
    protected int[] textures = null;
    /**
     * This is the size the buffers were made at. It is kept apart from width and height so
     * createBuffers can skip an unchanged size; deleteBuffers resets it to 0.
     */
    private int bufferWidth = 0;
    private int bufferHeight = 0;

    public void addFilter(GPUImageFilter filter)
    {
        this.filters.add(filter);
    }

    /**
     * FilterChainFactory returns null instead of the chain when this returns false.
     */
    public abstract boolean init(Setup setup);

    /**
     * The base chain handles no command and returns false for every one; subclasses may override
     * this.
     */
    boolean handleCommand(Command command)
    {
        return false;
    }

    public void setOutputSize(int newWidth, int newHeight)
    {
        // Filters learn the new size before the buffers are rebuilt at it.
        for (GPUImageFilter filter : this.filters)
            filter.onOutputSizeChanged(newWidth, newHeight);
        createBuffers(newWidth, newHeight);
        this.width = newWidth;
        this.height = newHeight;
    }

    // One framebuffer and texture per filter, made anew only when the size changes.
    protected void createBuffers(int newWidth, int newHeight)
    {
        // Calling setOutputSize(640, 360) twice returns here the second time, keeping the existing
        // GL objects.
        if ((this.framebuffers != null) && (newWidth == this.bufferWidth) && (newHeight == this.bufferHeight))
            return;
        deleteBuffers();
        int count = this.filters.size();
        this.framebuffers = new int[count];
        this.textures = new int[count];
        GLES20.glGenFramebuffers(count, this.framebuffers, 0);
        GLES20.glGenTextures(count, this.textures, 0);
        for (int i = 0; i < count; i++)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
            // Null data only allocates RGBA storage of the new size, leaving its contents
            // undefined until a filter draws into it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, newWidth, newHeight, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    this.textures[i], 0);
        }
        // Unbinding here leaves the default texture and framebuffer bound, so later GL calls do
        // not touch the last buffer set up.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        this.bufferWidth = newWidth;
        this.bufferHeight = newHeight;
    }

    /**
     * Returns the texture the last filter drew from.
     */
    public int draw(int texture)
    {
        // An empty chain gives last = -1, so nothing is drawn and the input texture comes back
        // unchanged.
        int last = this.filters.size() - 1;
        for (int i = 0; i < last; i++)
            texture = this.filters.get(i).onDrawToTexture(texture, this.framebuffers[i], this.textures[i]);
        if (last >= 0)
        {
            // Only the last filter gets the chain's viewport; it draws into whatever framebuffer
            // the caller has bound.
            GLES20.glViewport(0, 0, this.width, this.height);
            this.filters.get(last).onDrawFrame(texture);
        }
        return texture;
    }

    public void destroy()
    {
        for (GPUImageFilter filter : this.filters)
            filter.destroy();
        this.filters.clear();
        deleteBuffers();
        this.width = 0;
        this.height = 0;
    }

    private void deleteBuffers()
    {
        // The GL objects are deleted only if they exist; resetting the size afterwards makes the
        // next createBuffers always rebuild.
        if (this.framebuffers != null)
        {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
        }
        this.framebuffers = null;
        this.textures = null;
        this.bufferWidth = 0;
        this.bufferHeight = 0;
    }
}
