/*
 * Creates and deletes GL objects on the calling thread's current context: shader programs,
 * framebuffers, textures, vertex arrays and array buffers. It also builds the vertex data for a
 * textured full-screen quad. Each create returns the GL name and each delete takes one. Float data
 * is copied into a direct buffer in native byte order before upload. Vertex arrays use GLES 3.0
 * calls and everything else uses GLES 2.0.
 */
package com.cylara.acsdk.gles;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES object helpers of {@link GLESProgram}. All need a current GL context.
 */
public final class GLESHelper {
    private static final String TAG = "GLESHelper";

    private GLESHelper() {
    }

    /**
     * On a compile error it logs the info log, deletes the shader and returns GL_NONE (0), which
     * createProgram treats as failure.
     */
    private static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.error(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return GLES20.GL_NONE;
        }
        return shader;
    }

    /** Returns GL_NONE when a shader or the link fails. */
    public static int createProgram(String vertexCode, String fragmentCode) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);
        if (vs == GLES20.GL_NONE || fs == GLES20.GL_NONE) {
            // GL ignores deleting name 0, so both shaders can be deleted even when only one of
            // them failed.
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return GLES20.GL_NONE;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // A shader that is still attached is only flagged for deletion. Deleting both right after
        // the link lets them be freed together with the program later.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.error(TAG, "program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return GLES20.GL_NONE;
        }
        return program;
    }

    public static int createFramebuffer() {
        int[] id = new int[1];
        GLES20.glGenFramebuffers(1, id, 0);
        return id[0];
    }

    public static int createTexture() {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        return id[0];
    }

    public static int createVertexArray() {
        int[] id = new int[1];
        GLES30.glGenVertexArrays(1, id, 0);
        return id[0];
    }

    /**
     * Allocates 4 bytes per float and uploads the data, with GL_DYNAMIC_DRAW as the usage hint.
     * The array buffer binding is reset to 0 afterwards, so later array-buffer calls cannot change
     * this buffer by accident.
     */
    public static int createBuffer(float[] data) {
        int[] id = new int[1];
        GLES20.glGenBuffers(1, id, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, toBuffer(data), GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return id[0];
    }

    /**
     * Overwrites the buffer from offset 0. If data is longer than the buffer's size at creation,
     * GL raises an error and writes nothing.
     */
    public static void updateBuffer(int buffer, float[] data) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, data.length * 4, toBuffer(data));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public static void deleteFramebuffer(int id) {
        GLES20.glDeleteFramebuffers(1, new int[]{id}, 0);
    }

    public static void deleteTexture(int id) {
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
    }

    public static void deleteVertexArray(int id) {
        GLES30.glDeleteVertexArrays(1, new int[]{id}, 0);
    }

    public static void deleteBuffer(int id) {
        GLES20.glDeleteBuffers(1, new int[]{id}, 0);
    }

    /** A full-screen quad (x, y, u, v per vertex) that samples the given texture rectangle. */
    public static float[] createUVMatrix(float left, float top, float right, float bottom) {
        // Vertices run top-left, top-right, bottom-left, bottom-right, the order of a 4-vertex
        // triangle strip. For example (0, 0, 1, 1) maps the whole texture, with v=0 at the top of
        // the screen.
        return new float[]{
                -1.0f, 1.0f, left, top,
                1.0f, 1.0f, right, top,
                -1.0f, -1.0f, left, bottom,
                1.0f, -1.0f, right, bottom};
    }

    private static FloatBuffer toBuffer(float[] data) {
        // GL reads the floats from direct memory in the device's byte order. The position is reset
        // to 0 so the upload starts at the first value.
        FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(data).position(0);
        return fb;
    }
}
