/*
 * Draws a textured full-screen quad with OpenGL ES and wraps native drawing routines that share a
 * per-instance native handle allocated in the constructor. create() must run on a thread with a
 * current GL context before drawFrame(). It compiles the shaders, caches attribute and uniform
 * locations, and creates the framebuffer, texture, vertex array and vertex buffer that later calls
 * reuse. drawFrame() binds the caller's texture, feeds the quad from the vertex buffer and picks a
 * UV matrix for the requested rotation. release() frees the native state and deletes each GL
 * object that create() made.
 */
package com.cylara.acsdk.gles;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.ByteBuffer;

public final class GLESProgram {

    public static final int GLPROG_ENABLE_PBO = 0x01;
    /**
     * Rotation and mirroring options are single bits from 0x01 to 0x10, so they can be combined
     * with bitwise OR.
     */
    public static final int GLPROG_ROTATION_90        = 0x01;
    public static final int GLPROG_ROTATION_180       = 0x02;
    public static final int GLPROG_ROTATION_270       = 0x04;
    public static final int GLPROG_UPSIDE_DOWN        = 0x08;
    public static final int GLPROG_LATERAL_INVERSION  = 0x10;

    // interleaved position (x, y) and texture coordinate (u, v) per vertex
    public static final float[] MATRIX_VERTEX_BUFFER =
    {
        -1.0f,  1.0f, 0.0f, 0.0f,
         1.0f,  1.0f, 1.0f, 0.0f,
        -1.0f, -1.0f, 0.0f, 1.0f,
         1.0f, -1.0f, 1.0f, 1.0f
    };

    public static final float[] MATRIX_IDENTITY =
    {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
    };

    /**
     * Column-major, as glUniformMatrix4fv reads it with transpose false. It maps (u, v) to (v, 1 -
     * u), so (0, 0) becomes (0, 1) and (1, 0) becomes (0, 0).
     */
    public static final float[] MATRIX_UV_ROTATTE90 =
    {
         0.0f, -1.0f, 0.0f, 0.0f,
         1.0f,  0.0f, 0.0f, 0.0f,
         0.0f,  0.0f, 1.0f, 0.0f,
         0.0f,  1.0f, 0.0f, 1.0f,
    };

    /**
     * Maps (u, v) to (1 - u, 1 - v), flipping both axes, so (0, 0) becomes (1, 1).
     */
    public static final float[] MATRIX_UV_ROTATTE180 =
    {
        -1.0f,  0.0f, 0.0f, 0.0f,
         0.0f, -1.0f, 0.0f, 0.0f,
         0.0f,  0.0f, 1.0f, 0.0f,
         1.0f,  1.0f, 0.0f, 1.0f,
    };

    /**
     * Maps (u, v) to (1 - v, u), so (0, 0) becomes (1, 0) and (0, 1) becomes (0, 0).
     */
    public static final float[] MATRIX_UV_ROTATTE270 =
    {
         0.0f,  1.0f, 0.0f, 0.0f,
        -1.0f,  0.0f, 0.0f, 0.0f,
         0.0f,  0.0f, 1.0f, 0.0f,
         1.0f,  0.0f, 0.0f, 1.0f,
    };

    public static native void nativeClassInit();

    /**
     * Set once from nativeAlloc() in the constructor, and release() calls nativeFree() on this
     * instance.
     */
    private final long mNativeHandle;

    private static native long nativeAlloc();
    private        native void nativeFree();

    public GLESProgram()
    {
        super();
        mNativeHandle = nativeAlloc();
    }

    public        native boolean nativeValid();
    public        native int     nativeInit(int width, int height);
    public        native void    nativeSetTexInfo(int pixfmt, int width, int height, int stride, boolean isFlip);
    public        native void    nativeDrawBuffer(ByteBuffer buffer, int rotation);
    public        native void    nativeDrawTex(int target, int textureId, int degree);

    public        native void    nativeUpdateVBO(float left, float top, float right, float bottom, boolean rotate);

    /**
     * GL object names and shader locations are filled in by create() and stay GL_NONE (0) until
     * then.
     */
    private int    mProgram          = GLES20.GL_NONE;
    private int    mVertexArray      = GLES20.GL_NONE;
    private int    mFramebuffer      = GLES20.GL_NONE;
    private int    mTexture          = GLES20.GL_NONE;
    private int    mVertexBuffer     = GLES20.GL_NONE;
    private int    mPositionLocation = GLES20.GL_NONE;
    private int    mTexCoordLocation = GLES20.GL_NONE;
    private int    mMvpMatrixLocation = GLES20.GL_NONE;
    private int    mUvMatrixLocation = GLES20.GL_NONE;

    public void create(float[] verticesBuffer)
    {
        // Positions pass through uMVPMatrix. Each UV is padded to (u, v, 0, 1) and multiplied by
        // uGLCMatrix, which is how drawFrame rotates the sampled image.
        final String vertexShaderCode = ""
           + "attribute vec2 aPosition;  \n" // position
           + "attribute vec2 aTexCoord;  \n" // uv
           + "varying vec2 vTexCoord;    \n" // varying
           + "uniform mat4 uMVPMatrix;   \n" // mvp
           + "uniform mat4 uGLCMatrix;   \n" // uv
           + "void main()                \n"
           + "{                          \n"
           + "   vec4 v1 = vec4(aPosition, 0.0, 1.0);  \n" // position
           + "   vec4 v2 = vec4(aTexCoord, 0.0, 1.0);  \n" // uv
           + "   gl_Position = uMVPMatrix * v1;        \n" // mvp
           + "   vTexCoord = (uGLCMatrix * v2).xy;     \n" // uv
           + "}                          \n";

        // Samples through samplerExternalOES, so the texture bound in drawFrame is read as an
        // external image.
        final String fragmentShaderCode = ""
           + "#extension GL_OES_EGL_image_external : require\n"
           + "precision mediump float;\n"
           + "varying vec2 vTexCoord;\n"
           + "uniform samplerExternalOES sTexture;\n"
           + "void main() {\n"
           + "    gl_FragColor = texture2D(sTexture, vTexCoord);}\n";

        final int program = GLESHelper.createProgram(vertexShaderCode, fragmentShaderCode);
        // mProgram is stored before the check, so a failed build leaves it at GL_NONE, and the
        // exception stops the remaining objects from being created.
        mProgram          = program;
        if (program == GLES20.GL_NONE) {
            throw new RuntimeException("GLESHelper.createProgram() fail");
        }
        // Locations are cached for drawFrame, and a name that is missing or optimized out yields
        // -1.
        mPositionLocation = GLES20.glGetAttribLocation (mProgram, "aPosition");
        mTexCoordLocation = GLES20.glGetAttribLocation (mProgram, "aTexCoord");
        mMvpMatrixLocation= GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mUvMatrixLocation = GLES20.glGetUniformLocation(mProgram, "uGLCMatrix");

        mFramebuffer  = GLESHelper.createFramebuffer();
        mTexture      = GLESHelper.createTexture();

        mVertexArray  = GLESHelper.createVertexArray(); // Vertex Array Object (vao)
        // A null argument falls back to the default full-screen quad.
        if (verticesBuffer == null) {
            verticesBuffer = MATRIX_VERTEX_BUFFER;
        }
        mVertexBuffer = GLESHelper.createBuffer(verticesBuffer);
    }

    public void drawFrame(int targetTexture, int textureId, int textureRotate)
    {
        // Unit 0 matters because the sTexture sampler is never set, so it keeps its default value
        // 0 and reads from this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(targetTexture,textureId);

        GLES20.glTexParameteri(targetTexture,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(targetTexture,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Nearest filtering and edge clamping are set on the caller's texture every frame,
        // overwriting whatever the caller configured.
        GLES20.glTexParameteri(targetTexture,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(targetTexture,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

        GLES20.glUseProgram(mProgram);

        GLES30.glBindVertexArray(mVertexArray);
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GLES20.glEnableVertexAttribArray(mTexCoordLocation);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffer);
        // Each vertex is four floats (16 bytes), with the position at byte 0 and the texture
        // coordinate at byte 8.
        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES30.GL_FLOAT, false, 4 *4, 0); 
        GLES20.glVertexAttribPointer(mTexCoordLocation, 2, GLES30.GL_FLOAT, false, 4 *4, 8);

        // The identity MVP means vertex positions are used directly as clip-space coordinates.
        GLES20.glUniformMatrix4fv(mMvpMatrixLocation,1,false,MATRIX_IDENTITY,0);

        // Only 90, 180 and 270 select a rotation matrix; any other value, such as -90 or 360,
        // draws unrotated.
        switch (textureRotate)
        {
        case 90:
             GLES20.glUniformMatrix4fv(mUvMatrixLocation, 1, false, MATRIX_UV_ROTATTE90,  0);
            break;
        case 180:
             GLES20.glUniformMatrix4fv(mUvMatrixLocation, 1, false, MATRIX_UV_ROTATTE180, 0);
            break;
        case 270:
             GLES20.glUniformMatrix4fv(mUvMatrixLocation, 1, false, MATRIX_UV_ROTATTE270, 0);
            break;
        case 0:
        default:
             GLES20.glUniformMatrix4fv(mUvMatrixLocation, 1, false, MATRIX_IDENTITY, 0);
            break;
        }
        // Four vertices drawn as a strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinding afterwards leaves no program, buffer, vertex array or texture bound for later
        // GL code.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES30.glBindVertexArray(0);
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTexCoordLocation);
        GLES20.glUseProgram(0);
        GLES20.glBindTexture(targetTexture,0);
    }

    public void release()
    {
        // Frees the native state first, then deletes the GL objects, and those GL calls need the
        // same context current.
        this.nativeFree();

        GLESHelper.deleteFramebuffer (mFramebuffer);
        GLESHelper.deleteTexture     (mTexture);
        GLESHelper.deleteVertexArray (mVertexArray);
        GLESHelper.deleteBuffer      (mVertexBuffer);
        GLES20.glDeleteProgram(mProgram);
    }

    public void resizeFrameBuffer(int width, int height)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // Reallocates the texture storage as RGBA8 at the new size with no initial data, so the
        // previous contents are discarded.
        GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, // target
                          0, // level
                   GLES20.GL_RGBA, // internal format
                      width,
                     height,
                          0, // border
                   GLES20.GL_RGBA, // format
           GLES20.GL_UNSIGNED_BYTE, // type
                          null); // data
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Keeps the viewport matched to the new texture size.
        this.setViewport(width, height);
    }

    public void setTexInfo(int pixfmt, int width, int height, int stride)
    {
        // This wrapper always requests a flip.
        this.nativeSetTexInfo(pixfmt, width, height, stride, true);
    }

    public void setViewport(int width, int height)
    {
        GLES20.glViewport(0,0, width, height);
    }

    public void updateBuffer(float left, float top, float right, float bottom)
    {
        // Rewrites the existing vertex buffer in place. drawFrame reads it as four floats per
        // vertex, so the generated array must keep that layout.
        float[] verticesBuffer = GLESHelper.createUVMatrix(left, top, right, bottom);
        GLESHelper.updateBuffer(mVertexBuffer, verticesBuffer);
    }

    public void updateVBO(float left, float top, float right, float bottom)
    {
        // Native path for the same kind of update, always called with rotate set to true.
        this.nativeUpdateVBO(left, top, right, bottom, true);
    }
}
