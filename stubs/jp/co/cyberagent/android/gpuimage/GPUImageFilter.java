package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Stand-in for GPUImage's GPUImageFilter, with the members the served library lacks (a boolean
 * init(), onDrawToTexture, setAttribPointer): a GL program that draws a texture over a quad.
 */
public class GPUImageFilter
{
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    protected String fragmentShader = "varying highp vec2 uv;\nuniform sampler2D tex;\n"
            + "void main() { gl_FragColor = texture2D(tex, uv); }";
    protected int outputWidth = 0;
    protected int outputHeight = 0;
    private int program = 0;
    private boolean hasFrameBuffer = true;
    private float[] cube = TextureRotationUtil.CUBE;
    private float[] textureCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
    private int lastTexture = 0;

    public boolean init()
    {
        program = GLES20.glCreateProgram();
        attachShader(GLES20.GL_VERTEX_SHADER, "attribute vec4 position;\nattribute vec2 coord;\n"
                + "varying vec2 uv;\nvoid main() { gl_Position = position; uv = coord; }");
        attachShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glBindAttribLocation(program, 0, "position");
        GLES20.glBindAttribLocation(program, 1, "coord");
        GLES20.glLinkProgram(program);
        // This stub returns true whenever glCreateProgram gave a nonzero id and checks neither
        // compile nor link status, whereas GPUImage's shader loading checks both and gives 0 on
        // failure.
        return program != 0;
    }

    private void attachShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
    }

    public void onOutputSizeChanged(int width, int height)
    {
        outputWidth = width;
        outputHeight = height;
    }

    public void setHasFrameBuffer(boolean hasFrameBuffer)
    {
        this.hasFrameBuffer = hasFrameBuffer;
    }

    public void setAttribPointer(float[] cube, float[] textureCoords)
    {
        this.cube = cube;
        this.textureCoords = textureCoords;
    }

    public int onDrawToTexture(int texture, int framebuffer, int framebufferTexture)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        onDrawFrame(texture);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return framebufferTexture;
    }

    public void onDrawFrame(int texture)
    {
        // This stub draws even before init or after destroy, unlike GPUImage's onDrawFrame, which
        // returns at once while the filter is not initialized.
        drawQuad(texture, cube, textureCoords);
    }

    protected void drawQuad(int texture, float[] vertices, float[] coords)
    {
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, toBuffer(vertices));
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, toBuffer(coords));
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(textureTarget, 0);
        lastTexture = texture;
    }

    private static FloatBuffer toBuffer(float[] values)
    {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** The texture this filter last drew from. */
    public int getLastTexture()
    {
        return lastTexture;
    }

    public void destroy()
    {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
