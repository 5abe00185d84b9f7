/*
 * Captures camera preview frames and feeds them to a MediaCodec encoder. The preview goes either
 * to a caller's SurfaceView or to an offscreen SurfaceTexture. onThreadEnter parses the request
 * bundle and picks sizes, fps, bitrate and color format. handleSetup then opens and configures the
 * camera, and handleStart starts the preview. Each frame reaches onPreviewFrame, is converted and
 * rotated by yuvHelper in handleInputBuffer, and is queued to the codec. Binding a view, surface
 * create/destroy and resuming after pause all post ACTION_RESET_CODEC, which tears everything
 * down, recreates the codec and posts setup then start; key, touch and action requests are also
 * turned into messages.
 */
package com.cylara.acsdk.media.record;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.Config;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.YUVHelper;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.media.TouchEvent;
import com.cylara.acsdk.media.codec.MCEncoder;
import com.cylara.acsdk.player.IRecordCallback;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

@TargetApi(21)
public final class CameraRecorder extends MCEncoder implements Camera.ErrorCallback, Camera.PreviewCallback, Camera.AutoFocusCallback
{
    /**
     * Fallback bitrate used by prepareRequest when neither the camera config nor the request gives
     * a positive value.
     */
    private static final int BITRATE      = 1200;
    /**
     * Fallback frame rate used by prepareRequest before it is snapped to a rate the camera
     * supports.
     */
    private static final int FPS          = 15;
    private static final int IFRAME_INTERVAL = 3;

    /**
     * Resolved by MediaHelper2.preferCameraId in parseRequest; id 1 is what isFrontCamera treats
     * as the front camera.
     */
    private int             mCameraId;
    private Camera          mCamera;
    private boolean         autoFocus;
    /**
     * Preview size: first the long side and short side of the requested size, then replaced by the
     * supported size that MediaHelper2.preferPreviewSize picks.
     */
    private int             pv_width;
    private int             pv_height;
    private int             pv_format;
    /**
     * Encoder input size, taken from the requested size in portrait or landscape order according
     * to the camera config, independent of the preview size.
     */
    private int             pic_width;
    private int             pic_height;
    /**
     * Encoder color format from preferColorFormat; COLOR_FormatSurface makes createPreviewObject
     * throw.
     */
    private int             pic_format;
    /**
     * 270 for the front camera, 90 otherwise, applied to callback frames because
     * setDisplayOrientation only rotates the on-screen preview.
     */
    private int             yuvRotation;
    /**
     * Finger spacing at the previous pinch event, compared on each ACTION_MOVE to pick zoom
     * direction.
     */
    private float           fingerDistance;
    /**
     * Direct staging buffer allocated only when a preview frame is larger than an encoder input
     * frame; when null, frames are copied straight into the codec's input buffer.
     */
    private ByteBuffer      yuvBuffer;
    private Surface         mSurface;
    /**
     * True when mSurface was created by this recorder and must be released in handleRelease, false
     * when it belongs to the bound view.
     */
    private boolean         freeSurface;
    /**
     * Offscreen target created when no view is bound; its being non-null is what selects the
     * callback-buffer path in handleSetup.
     */
    private SurfaceTexture  mSurfaceTexture;
    private SurfaceView     previewView;
    private IRecordCallback mRecordCallback;
    private final YUVHelper yuvHelper = new YUVHelper();

    /**
     * Both creating and destroying the view's surface post a reset so the camera is reopened
     * against the current surface; size changes are ignored.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            sendEmptyMessage(ACTION_RESET_CODEC);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        { }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            sendEmptyMessage(ACTION_RESET_CODEC);
        }
    };

    /**
     * Registers the string actions so external commands become handler messages.
     */
    public CameraRecorder(IMediaFilter parent)
    {
        super("CameraRecorder", 2, parent);
        registerActions();
    }

    /**
     * Camera.setPreviewDisplay(...) or Camera.setPreviewTexture(...) 用到
     * @return SurfaceTexture 或者 SurfaceHolder
     */
    private Object createPreviewObject()
    {
        if (pic_format == CodecCapabilities.COLOR_FormatSurface)
        {
            throw new RuntimeException("Unsupported operation");
        }

        if (previewView != null)
        {
            Log.info(TAG, "[createPreviewObject] = previewView");
            return previewView.getHolder();
        }

        mSurfaceTexture = new SurfaceTexture(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        Log.info(TAG, "[createPreviewObject] = surfaceTexture");
        return mSurfaceTexture;
    }

    /**
     * 预览画面采用硬编码 Surface 需要从 mediaCodec 中创建
     * 否则需要创建一个新的 Surface
     * @param mediaCodec 编码器
     * @return 返回用于预览的 Surface
     */
    private Surface createPreviewSurface(MediaCodec mediaCodec)
    {
        // 编码器使用 Surface 输入时从 mediaCodec 创建
        if (pic_format == CodecCapabilities.COLOR_FormatSurface)
        {
            // Surfaces created here from the codec or over a new texture are owned by the
            // recorder; the view's surface below is not.
            freeSurface = true;
            Log.info(TAG, "[createPreviewSurface] = mediaCodec");
            return mediaCodec.createInputSurface();
        }

        if (previewView != null)
        {
            freeSurface = false;
            Log.info(TAG, "[createPreviewSurface] = previewView");
            return previewView.getHolder().getSurface();
        }

        freeSurface = true;
        mSurfaceTexture = new SurfaceTexture(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        Log.info(TAG, "[createPreviewSurface] = surfaceTexture");
        return new Surface(mSurfaceTexture);
    }

    @Override
    public void asyncModeInputBufferAvailable(MediaCodec codec, int index)
    {
        // Only records the free input buffer index in mQueue; nothing is queued to the codec here.
        mQueue.add(index);
    }

    @Override
    public void handleInputBuffer(int index, ByteBuffer inputBuffer, byte[] buf, int len)
    {
        ByteBuffer yuvIn = yuvBuffer != null ? yuvBuffer : inputBuffer;
        // clear resets position and limit so put starts at 0; put throws BufferOverflowException
        // if len exceeds the buffer's capacity.
        yuvIn.clear();
        yuvIn.put(buf, 0, len).flip();

        yuvHelper.convert(yuvIn, inputBuffer, yuvRotation);

        mStats.incInput();
        mCodec.queueInputBuffer(index, 0, inputBuffer.limit(), Clock.sysTime() * 1000L, 0);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case ACTION_BIND_CAMERAVIEW:
            handleBindView((View) msg.obj);
            break;
        case ACTION_REQUEST_IFRAME:
            handleRequestIframe();
            break;
        case ACTION_PAUSE:
            handlePause(msg.arg1 != 0);
            break;
        case ACTION_ON_KEY:
            handleKeyEvent((KeyEvent) msg.obj);
            break;
        case ACTION_ON_TOUCH:
            handleTouchEvent((TouchEvent) msg.obj);
            break;
        default:
            break;
        }

        return super.handleMessage(msg);
    }

    @Override
    public void handleRelease()
    {
        super.handleRelease();

        if (mCamera != null)
        {
            MCFilter.camera_stopPreview(TAG, mCamera);
            MCFilter.camera_release(TAG, mCamera);
            mCamera = null;

            // 回调关闭
            if (null != mRecordCallback)
            {
                mRecordCallback.onCameraClosed(mCameraId);
            }
        }

        if (freeSurface)
        {
            MCFilter.surface_release(TAG, mSurface);
        }

        if (mSurfaceTexture != null)
        {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        yuvBuffer = null;
    }

    @Override
    public void handleResetCodec()
    {
        handleRelease();
        Log.info(TAG, "re-create MediaCodec");
        MCFilter.codec_release(TAG, mCodec);
        mCodec = MCFilter.createEncoder(mimeType());
        sendEmptyMessage(ACTION_SETUP);
        sendEmptyMessage(ACTION_START);
    }

    @Override
    public boolean handleSetup()
    {
        try
        {
            final MediaInfo info = new MediaInfo().from(mTrackId, mParam);
            if (!configAvcEncoder(info, mParam)) return false;

            Object thiz = createPreviewObject();
            mCamera = Camera.open(mCameraId);
            pv_format = preferPreviewFormat(mCamera);
            int pv_format_in = YUVHelper.imageFormatToYuvFormat(pv_format);
            int pv_format_out = YUVHelper.colorFormatToYuvFormat(pic_format);
            yuvHelper.setInput(pv_format_in, pv_width, pv_height);
            yuvHelper.setOutput(pv_format_out, pic_width, pic_height);
            yuvRotation = isFrontCamera(mCameraId) ? 270 : 90;
            Log.info(TAG, "YUVHelper: %s(%dx%d) -> %s(%dx%d) yuvRotation: %d",
                    LibYUV.fourcc(pv_format_in), pv_width, pv_height, LibYUV.fourcc(pv_format_out), pic_width, pic_height, yuvRotation);
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewFormat(pv_format);
            params.setPreviewSize(pv_width, pv_height);
            // The Camera API scales fps by 1000, so 15 fps becomes the fixed range 15000 to 15000.
            params.setPreviewFpsRange(info.fps * 1000, info.fps * 1000);
            if (mSurfaceTexture != null)
            {
                // With setPreviewCallbackWithBuffer a frame is delivered only while a buffer is
                // queued, so this single buffer must be handed back in onPreviewFrame.
                mCamera.addCallbackBuffer(new byte[LibYUV.yuvLength(pv_width, pv_height)]);
                mCamera.setPreviewCallbackWithBuffer(this);
                mCamera.setPreviewTexture(mSurfaceTexture);
            }
            else
            {// SurfaceHolder view
                if (previewView != null)
                {
                    mCamera.addCallbackBuffer(new byte[LibYUV.yuvLength(pv_width, pv_height)]);
                    mCamera.setPreviewCallbackWithBuffer(this);
                }

                if (thiz instanceof SurfaceHolder)
                {
                    mCamera.setPreviewDisplay((SurfaceHolder) thiz);
                }
                else if (thiz instanceof SurfaceTexture)
                {
                    mCamera.setPreviewTexture((SurfaceTexture) thiz);
                }
            }

            // 仅后置摄像头设置对焦模式
            if (!isFrontCamera(mCameraId))
            {
                final String focusMode = MediaHelper2.preferFocusMode(mCamera, autoFocus);
                if (!focusMode.isEmpty()) params.setFocusMode(focusMode);
            }
            mCamera.setParameters(params);
            mCamera.setErrorCallback(this);

            final int degrees = MediaHelper2.cameraGetDisplayOrientation(AppContext.get(), mCameraId);
            mCamera.setDisplayOrientation(degrees);
            // The player is told which camera opened and with what media info before the base
            // setup runs.
            IPlayer.player().cameraOpen(mCameraId, info);

            return super.handleSetup();
        }
        catch (Exception e)
        {
            Log.info(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void handleStart()
    {
        if (mCodecStarted) return;

        super.handleStart();
        MCFilter.camera_startPreview(TAG, mCamera);

        if (null != mRecordCallback)
        {
            mRecordCallback.onCameraOpened(mCameraId, new WeakReference<>(mCamera));
        }

        int dumpTime = AppMain.getConfig().getCamera().dumpTime;
        if (dumpTime > 0) dumpFile.open("/sdcard/Download/dump.264", 0, dumpTime);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        Camera.Parameters params = camera.getParameters();
        // After a tap focus, this restores continuous video focus when autoFocus is set, otherwise
        // macro, if the camera supports that mode.
        final String focusMode = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_MACRO;
        if (params.getSupportedFocusModes().contains(focusMode))
        {
            params.setFocusMode(focusMode);
            camera.setParameters(params);
        }
        Log.info(TAG, "onAutoFocus=" + success + ", currentFocusMode=" + params.getFocusMode());
    }

    @Override
    public void onError(int error, Camera camera)
    {
        Log.error(TAG, "[Camera.onError] error=" + error);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        try
        {
            // Frames that arrive after quit are dropped, but their buffer is still returned in
            // finally.
            if (!mQuit)
            {
                if (mSyncMode) syncModeHandleInput(data, data.length);
                else asyncModeHandleInput(data, data.length);
            }
        }
        catch (Exception e)
        {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        finally
        {
            // The buffer is returned even while quitting or after an encoding error, so the camera
            // keeps its one callback buffer.
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void onThreadEnter()
    {
        // ①设置录制类型
        AcsConfigEx.nativeSetRecordType(mTrackId, TAG);

        // ②预处理并保存参数
        MediaInfo info;
        parseRequest(mParam);
        info = new MediaInfo().from(mTrackId, mParam);
        prepareRequest(info);
        info.to(mTrackId, mParam);
        pic_format = preferColorFormat(MCFilter.codecToMimeType(mParam.getInt("codec")));
        mParam.putInt("colorFormat", pic_format);

        super.onThreadEnter();
    }

    @Override
    public void onThreadLeave()
    {
        super.onThreadLeave();
        handleBindView(null);
    }

    @Override
    public void pause(boolean paused)
    {
        if (mPaused != paused)
        {
            super.pause(paused);
            final Message msg = Message.obtain(null, ACTION_PAUSE, paused ? 1 : 0, 0);
            sendMessage(msg);
        }
    }

    /**
     * 处理外部绑定视图逻辑
     */
    private void handleBindView(View v)
    {
        if (v instanceof SurfaceView)
        {
            if (v != previewView)
            {
                handleBindView(null);
                previewView = (SurfaceView) v;
                previewView.getHolder().addCallback(mSurfaceCallback);
                sendEmptyMessage(ACTION_RESET_CODEC);
            }
        }
        else if (previewView != null)
        {
            previewView.getHolder().removeCallback(mSurfaceCallback);
            previewView = null;
        }
    }

    /**
     * 处理视频录制状态
     *
     * @param paused true:暂停录制 false:继续录制
     */
    private void handlePause(boolean paused)
    {
        if (mCamera != null)
        {
            if (paused)
            {
                MCFilter.camera_stopPreview(TAG, mCamera);
                MCFilter.codec_stop(TAG, mCodec);
            }
            else
            {
                sendEmptyMessage(ACTION_RESET_CODEC, 100L);
            }
        }
    }

    /**
     * 处理按键事件
     * @param key 按键事件
     */
    private void handleKeyEvent(KeyEvent key)
    {
        final int keyCode = key.getKeyCode();

        // 1000: 放大，1001: 缩小
        if (keyCode == 1000) MediaHelper2.cameraZoom(mCamera, true);
        else if (keyCode == 1001) MediaHelper2.cameraZoom(mCamera, false);
    }

    /**
     * 处理屏幕触摸事件
     *
     * @param event 触摸事件
     */
    private void handleTouchEvent(TouchEvent event)
    {
        if (isFrontCamera(mCameraId)) return;

        try
        {
            if (event.event.getPointerCount() == 1)
            {
                mCamera.cancelAutoFocus();

                final Camera.Parameters params = mCamera.getParameters();
                final Camera.Parameters newParams = MediaHelper2.cameraGetFocusMetering(event.view, event.event, params);
                mCamera.setParameters(newParams);
                mCamera.autoFocus(this);
            }
            else
            {
                switch (event.event.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_POINTER_DOWN:   //多点触控
                    fingerDistance = MediaHelper2.getFingerSpacing(event.event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distance = MediaHelper2.getFingerSpacing(event.event);
                    if (distance > fingerDistance)
                    {// 俩指放大
                        MediaHelper2.cameraZoom(mCamera, true);
                    }
                    else if (distance < fingerDistance)
                    {// 俩指缩小
                        MediaHelper2.cameraZoom(mCamera, false);
                    }
                    fingerDistance = distance;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        finally {
            event.recycle();
        }
    }

    /**
     * 处理发布参数
     *
     * @param params 参数
     */
    private void parseRequest(Bundle params)
    {
        // 判断选取前或后置摄像头
        int tmp_cameraId = params.getInt("cameraId");
        mCameraId = MediaHelper2.preferCameraId(tmp_cameraId);
        Log.info(TAG, "preferCameraId(" + tmp_cameraId + ") = " + mCameraId);
        // The resolved id is written back so later readers of the bundle see it.
        params.putInt("cameraId", mCameraId);

        // 用户期望的 width、height
        int camera_width  = params.getInt("width");
        int camera_height = params.getInt("height");

        // Optimal setting
        Config.Camera camera_config = AppMain.getConfig().getCamera();
        final Point preferPreviewSize = isFrontCamera(mCameraId) ? camera_config.frontPreviewSize : camera_config.backPreviewSize;
        if (preferPreviewSize.x > 0 && preferPreviewSize.y > 0)
        {
            camera_width = preferPreviewSize.x;
            camera_height = preferPreviewSize.y;
            Log.info(TAG, (isFrontCamera(mCameraId) ? "frontPreviewSize=" : "backPreviewSize=")+ preferPreviewSize.x + "," + preferPreviewSize.y);
        }

        // 预览宽高调整：长边为 width，短边为 height
        autoFocus = camera_config.autoFocus;
        pv_width  = Math.max(camera_width, camera_height);
        pv_height = Math.min(camera_width, camera_height);

        // 选取相机支持的预览尺寸
        final int[] preferPreviewSize2 = MediaHelper2.preferPreviewSize(mCameraId, pv_width, pv_height);
        Log.info(TAG, "preferPreviewSize(%dx%d) = %dx%d", pv_width, pv_height, preferPreviewSize2[0], preferPreviewSize2[1]);
        pv_width  = preferPreviewSize2[0];
        pv_height = preferPreviewSize2[1];

        pic_width  = (camera_config.portrait ? Math.min(camera_width, camera_height) : Math.max(camera_width, camera_height));
        pic_height = (camera_config.portrait ? Math.max(camera_width, camera_height) : Math.min(camera_width, camera_height));

        // 预览数据大于编码输入时单独分配读缓冲，否则 yuvBuffer = null
        int previewLength = LibYUV.yuvLength(pv_width, pv_height);
        int pictureLength = LibYUV.yuvLength(pic_width, pic_height);
        yuvBuffer = previewLength > pictureLength ? ByteBuffer.allocateDirect(previewLength) : null;

        Log.info(TAG, "i1=" + previewLength + ", i2=" + pictureLength + ", yuvBuffer=" + yuvBuffer);
    }

    /**
     * 返回相机首选的预览数据格式
     */
    private static int preferPreviewFormat(final Camera camera)
    {
        for (final Integer k : camera.getParameters().getSupportedPreviewFormats())
        {
            if (k == ImageFormat.YV12 || k == ImageFormat.NV21) return k;
        }
        throw new RuntimeException("Preview format not found");
    }

    /**
     * 采样配置：编码器、输出分辨率、
     */
    private void prepareRequest(final MediaInfo media)
    {
        // Optimal setting
        Config.Camera camera_config = AppMain.getConfig().getCamera();
        final int max_fps = camera_config.max_fps;
        if (max_fps > 0) media.fps = max_fps;
        if (media.fps <= 0) media.fps = FPS; // 15 fps
        media.fps = MediaHelper2.cameraSelectBestPreviewFPS(mCameraId, media.fps);

        // 默认码率
        final int max_bitrate = camera_config.bitrate;
        if (max_bitrate > 0) media.bitrate = max_bitrate;
        if (media.bitrate <= 0) media.bitrate = BITRATE;

        if (media.iframeInterval <= 0) media.iframeInterval = IFRAME_INTERVAL;
        media.width  = pic_width;
        media.height = pic_height;

        // 判断编码器支持情况
        int codec_id = MCFilter.preferVideoCodec(media, true);
        // Only when codec 32 is requested and 31 comes back is the fallback written to both media
        // and mParam; any other result leaves the codec unchanged.
        if (media.codec == 32 && codec_id == 31)
        {
            mParam.putInt("codec", media.codec = codec_id); // 修正回退的编码类型
            Log.info(TAG, "不支持HEVC编码，备选方案：" + MCFilter.codecToMimeType(codec_id));
        }
    }

    /**
     * Commands become messages, except setRecordCallback, which assigns on the caller's thread.
     * onKey and onTouch drop parameters of the wrong type, while bindCameraView passes anything
     * and lets handleBindView unbind on non-SurfaceViews.
     */
    private void registerActions()
    {
        mActions.put("reqIframe", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                sendEmptyMessage(ACTION_REQUEST_IFRAME);
            }
        });

        mActions.put("bindCameraView", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                final Message msg = Message.obtain(null, ACTION_BIND_CAMERAVIEW, param);
                sendMessage(msg);
            }
        });

        mActions.put("onKey", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                if (param instanceof KeyEvent)
                {
                    final Message msg = Message.obtain(null, ACTION_ON_KEY, param);
                    sendMessage(msg);
                }
            }
        });

        mActions.put("onTouch", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                if (param instanceof TouchEvent)
                {
                    final Message msg = Message.obtain(null, ACTION_ON_TOUCH, param);
                    sendMessage(msg);
                }
            }
        });

        mActions.put("setRecordCallback", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                if (param instanceof IRecordCallback)
                {
                    CameraRecorder.this.mRecordCallback = (IRecordCallback) param;
                }
            }
        });
    }

    /**
     * Drives rotation, focus-mode setup, touch handling and which configured preview size is used.
     */
    private static boolean isFrontCamera(int cameraId)
    {
        return cameraId == 1;
    }
}
