/*
 * Extends the MediaCodec video decoder so that decoded output is drawn by an EglRender onto a
 * view's surface. The decoder's input surface comes from eglRender, after width and height are
 * reordered to match the current orientation. Surface-changed and surface-destroyed messages,
 * handled in handleMessage, attach or release the render's output surface. Each output buffer is
 * drawn with a texture rotation computed from frame orientation, display orientation, rotation and
 * view shape. Frames counted through the perf queue are capped near the display refresh rate per
 * one-second window. onThreadEnter must run first, because it creates eglRender.
 */
package com.cylara.acsdk.media.play;

import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.media.Mempool;
import com.cylara.acsdk.media.codec.MCVideoDecoder;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

/**
 * OpenGL ES渲染
 */
public abstract class GLESViewPlayer extends MCVideoDecoder {

    /**
     * Created in onThreadEnter and released in onThreadLeave; getSurface and the output handlers
     * use it without a null check.
     */
    private EglRender eglRender;
    /**
     * Rotation passed to drawImage, recomputed by updateTextureRotation.
     */
    private int mRotation;
    /**
     * Last surface size; its shape decides landscape or portrait in updateTextureRotation.
     */
    public int viewWidth;
    public int viewHeight;

    private int mRefreshRate;
    /**
     * renderCount counts frames in the window ending at renderTick, in uptime milliseconds.
     */
    private long renderCount;
    private long renderTick;

    public GLESViewPlayer(String name, IMediaFilter output) {
        super(name, output);
        registerActions();
    }

    private static void handleOrientation(Bundle param, int orientation) {
        // Only a positive orientation changes the bundle; for example 720x1280 in landscape
        // becomes 1280x720.
        if (orientation > 0 && param != null) {
            param.putInt("orientation", orientation);
            final int width = param.getInt("width");
            final int height = param.getInt("height");
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                param.putInt("width", Math.max(width, height));
                param.putInt("height", Math.min(width, height));
            }
            else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                param.putInt("width", Math.min(width, height));
                param.putInt("height", Math.max(width, height));
            }
        }
    }

    private void registerActions() {
        mActions.put("changeOrientation", new IAction() {
            @Override
            public void execute(Object obj) {
                if (obj instanceof Point) {
                    Point pt = (Point)obj;
                    // x carries the frame orientation and y the display orientation. Only a
                    // defined y that differs from the current one stops drawing and recomputes
                    // rotation, and a codec reset is posted only once parameters exist.
                    frameOrientation = pt.x;
                    int newOrientation = pt.y;
                    if (newOrientation > Configuration.ORIENTATION_UNDEFINED
                            && curOrientation != newOrientation) {
                        curOrientation = newOrientation;
                        mDrawable = false;
                        Log.info(TAG, MediaHelper2.buildDisplayInfo(frameOrientation, getOrientation(), getRotation())
                                        + ", mDrawable = " + mDrawable);
                        if (mParam != null) {
                            postResetCodec();
                        }
                        updateTextureRotation();
                    }
                }
            }
        });
    }

    private void updateRenderCount() {
        final long now = SystemClock.uptimeMillis();
        // When now reaches renderTick, the count restarts and a new window ends 1000 ms later.
        if (now >= renderTick) {
            renderCount = 0;
            renderTick = now + 1000;
        }
        renderCount++;
    }

    @Override
    public Surface getSurface() {
        // The bundle is reordered before the input surface is created, so the codec sees
        // dimensions that match the orientation.
        handleOrientation(mParam, getOrientation());
        return eglRender.createInputSurface(!mParam.getBoolean("GLESYuv"));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // surface变化
            case ACTION_SURFACE_CHANGED:
                try {
                    // Errors are logged and turned into a codec reset instead of leaving the
                    // handler; handled messages return true, and the rest go to the parent.
                    handleSurfaceChanged((Surface)msg.obj, msg.arg1, msg.arg2);
                }
                catch (Exception ex) {
                    Log.error(TAG, ex.toString());
                    ex.printStackTrace();
                    postResetCodec();
                }
                return true;

            // surface销毁
            case ACTION_SURFACE_DESTROYED:
                try {
                    handleSurfaceDestroyed();
                }
                catch (Exception ex) {
                    Log.error(TAG, ex.toString());
                    ex.printStackTrace();
                    postResetCodec();
                }
                return true;
        }

        return super.handleMessage(msg);
    }

    @Override
    public void handleOutputBufferAvailable(ByteBuffer outputBuffer, MediaCodec.BufferInfo info) {
        // Each output buffer takes at most one perf record; it is marked, reported and then given
        // back to the pool. Only these frames are counted, while frames without a record are drawn
        // without being counted.
        AcsStatistic.AcsPerf perf = mPerfQueue.poll();
        if (perf != null) {
            updateRenderCount();

            IPlayer.player().perfMarkTab(perf, 6);
            IPlayer.player().perfMarkTab(perf, 7);
            if (isDrawable()) {
                eglRender.drawImage(outputBuffer, mRotation);
                // Trace output is written only for the first three outputs.
                if (mStats.outputCount < 3) {
                    TraceLog.instance().append("play video:%d, %d, %d",
                            perf.index, perf.streamType, perf.datalen);
                }
            }
            IPlayer.player().perfReport(mTrackId, perf, 8);
            Mempool.offer(perf);

            // First-frame notice fires once, when a surface exists, even if this frame was not
            // drawn.
            if (mHasSurface && !mFirstFramePresented) {
                mFirstFramePresented = true;
                IPlayer.player().notifyFirstFrame();
            }
        }
        else if (isDrawable()) {
            eglRender.drawImage(outputBuffer, mRotation);
        }
    }

    @Override
    public void handleOutputFormatChanged(MediaFormat format) {
        super.handleOutputFormatChanged(format);

        // Without the GLESYuv flag the frame type is overridden before eglRender learns the input
        // format.
        if (!mParam.getBoolean("GLESYuv")) {
            mFrame.type = 109;
        }
        eglRender.setInputFormat(mFrame.type);

        // Works on a copy so that adapting the color format leaves mFrame unchanged; texture sizes
        // come from the adapted copy.
        FrameSample frame = new FrameSample();
        frame.copy(mFrame);
        frame.nativeTexAdaptColorFormat(format.getInteger("color-format"));
        eglRender.setTexInfo(frame.width, frame.height, frame.planeWidth, frame.planeHeight);
    }

    public abstract void createOutputSurfaceIfNeeded();

    public void handleSurfaceChanged(Surface surface, int width, int height) {
        // Size and rotation are updated even when eglRender is missing or the surface is invalid.
        viewWidth = width;
        viewHeight = height;
        updateTextureRotation();

        if (eglRender != null) {
            if (surface.isValid()) {
                eglRender.setOutputSurface(surface, viewWidth, viewHeight);
            }
        }
    }

    public void handleSurfaceDestroyed() {
        if (eglRender != null) {
            eglRender.releaseOutputSurface();
        }
    }

    @Override
    public boolean isDrawable() {
        // renderCount is incremented before this check, so with a rate of 60 frames 1 to 59 in a
        // window draw and the 60th does not.
        return super.isDrawable()
                && renderCount < mRefreshRate;
    }

    @Override
    public void onThreadEnter() {
        super.onThreadEnter();
        mRefreshRate = MediaHelper2.getRefreshRate();
        Log.info(TAG, "mRefreshRate=" + mRefreshRate);
        // renderTick starts at zero, so this opens a window ending one second from now; zeroing
        // undoes the increment.
        updateRenderCount();
        renderCount = 0;
        eglRender = new EglRender();
        // Attaches the output surface at once if a view with a valid surface is already bound.
        createOutputSurfaceIfNeeded();
    }

    @Override
    public void onThreadLeave() {
        eglRender.release();
        super.onThreadLeave();
    }

    public void updateTextureRotation() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.frameOrientation = this.frameOrientation;
        mediaInfo.orientation = getOrientation();
        int rotation = getRotation();
        // Equal width and height, including 0x0 before any surface, count as portrait.
        int orientation = viewWidth > viewHeight
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        mRotation = MediaHelper.nativeGetTexRotation(mediaInfo, rotation, orientation);
        Log.info(TAG, "nativeGetTexRotation("
                + mediaInfo.frameOrientation + ":" + MediaHelper.descOrientation(mediaInfo.frameOrientation) + ", "
                + mediaInfo.orientation + ":" + MediaHelper.descOrientation(mediaInfo.orientation) + ", "
                + rotation + ":" + MediaHelper.descRotation(rotation) + ", "
                + orientation + ":" + MediaHelper.descOrientation(orientation) + ") = "
                + mRotation + ":" + MediaHelper.descGLESRotation(mRotation));
    }
}
