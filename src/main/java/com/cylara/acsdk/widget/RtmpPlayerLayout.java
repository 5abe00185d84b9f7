/*
 * A view that pulls an RTMP stream and shows its video in a SurfaceView from its own layout.
 * Playback needs both a URL and a valid surface, so playerInit is called from play() and from
 * surfaceCreated, and whichever comes second actually starts it. playerDeinit runs on surface
 * destruction, on stop() and at the start of each play(). Stream callbacks only post messages to
 * mHandler, and handleMessage turns them into the onPlaying and onClosed hooks on the handler's
 * thread. The isPlaying and hasKeyFrame flags are shared by all these paths.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.rtmp.RtmpPlay;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

/**
 * Rtmp媒体播放器
 */
public class RtmpPlayerLayout extends RelativeLayout implements Handler.Callback {

    private static final String TAG = "RtmpPlayerLayout";

    /**
     * handleMessage acts only on the closed and playing ids and returns true for every id, the
     * opened one included.
     */
    private static final int MSGID_ON_OPENED     = 100;
    private static final int MSGID_ON_CLOSED     = 101;
    private static final int MSGID_ON_PLAYING    = 102;

    private final RtmpPlay rtmpPlay = new RtmpPlay() {

        @Override
        public void onFrame(StreamSample sample) {
            // 视频轨道(2)的关键帧(1)
            if (!hasKeyFrame && sample.trackId == 2 && sample.subtype == 1) {
                mHandler.sendEmptyMessage(MSGID_ON_PLAYING);
            }

            // Every sample, key frame or not, is passed on by its track id; 1 and 2 are the tracks
            // set up in playerInit.
            mPlayManager.process(sample.trackId, sample);
        }

        @Override
        public void onClosed() {
            mHandler.sendEmptyMessage(MSGID_ON_CLOSED);
        }

        @Override
        public void onOpened(String url) {
            mHandler.sendEmptyMessage(MSGID_ON_OPENED);
        }
    };

    private final FilterManager mPlayManager = new FilterManager();

    public String rtmpUrl;
    public boolean isPlaying, hasKeyFrame;
    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.info(TAG, "[surfaceCreated]" + holder);
            playerInit();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.info(TAG, "[surfaceDestroyed]" + holder);
            playerDeinit();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    };
    public View rootView;
    public SurfaceView videoView;
    public TextView tvTitle;
    public Handler mHandler;

    public RtmpPlayerLayout(Context context) {
        super(context);
        initUI(context);
    }

    public RtmpPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_rtmpplayer, this);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        videoView = rootView.findViewById(R.id.videoView);
        videoView.getHolder().addCallback(mCallback);
        // Created with no Looper argument, so the Handler uses the Looper of the thread building
        // the view, and handleMessage runs there.
        mHandler = new Handler(this);
    }

    // 释放解码播放器对象
    private void playerDeinit() {
        // 视频播放线程关闭时，应释放播放线程对象
        Log.info(TAG, "-playerDeinit- isPlaying=" + isPlaying + ", " + this.toString());
        // Guarded by isPlaying, so a second call does nothing, for example surfaceDestroyed after
        // stop(). The puller is told to quit first, then the view is unbound and both tracks are
        // released, and the puller itself is released last.
        if (isPlaying) {
            hasKeyFrame = false;
            isPlaying = false;
            rtmpPlay.quit();
            mPlayManager.bindVideoView(null);
            mPlayManager.release(1);
            mPlayManager.release(2);
            rtmpPlay.release();
        }
    }

    // 初始化解码播放器对象
    private void playerInit() {
        // 视频播放线程检查要求：已创建表面且未创建解码会话时，应创建播放线程对象
        Log.info(TAG, "-playerInit- isPlaying=" + isPlaying + ", " + this.toString());
        // Without a URL, a surface created before play() starts nothing, and play() calls this
        // again later. isPlaying prevents a second start when both paths run.
        if (!isPlaying && !TextUtils.isEmpty(rtmpUrl)) {
            isPlaying = true;
            hasKeyFrame = false;

            mPlayManager.bindVideoView(videoView);

            Bundle param = new Bundle();

            // Track 1 gets audio parameters and track 2 gets video parameters, with the frame size
            // fixed at 1280x720.
            param.putInt("sampleRate", 48000);
            param.putInt("channels", 2);
            param.putInt("codec", 61);
            mPlayManager.setup(1, param);

            param = new Bundle();
            param.putInt("width", 1280);
            param.putInt("height", 720);
            param.putInt("codec", 31);
            mPlayManager.setup(2, param);

            param = new Bundle();
            param.putString("rtmp_pull_url", rtmpUrl);

            rtmpPlay.setup(param);
            rtmpPlay.start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGID_ON_CLOSED:
                // Cleared so that the first key frame of the next session reports onPlaying again.
                hasKeyFrame = false;
                onClosed();
                break;

            case MSGID_ON_PLAYING:
                if (!hasKeyFrame) {
                    hasKeyFrame = true;
                    onPlaying();
                }
                break;
        }
        return true;
    }

    /**
     * Public hooks that only log here and run on the handler's thread.
     */
    public void onClosed() {
        Log.info(TAG, "onClosed");
    }

    public void onPlaying() {
        Log.info(TAG, "onPlaying");
    }

    public void play(String rtmpUrl, boolean videoOnly) {
        Log.info(TAG, rtmpUrl + " videoOnly=" + videoOnly);

        this.rtmpUrl = rtmpUrl;
        setTitle(rtmpUrl);

        // Any running session is torn down and both tracks are cleared before the filter mode is
        // chosen: videoOnly picks the video-only mode, otherwise the default.
        playerDeinit();

        mPlayManager.clear(1);
        mPlayManager.clear(2);
        mPlayManager.initialize(videoOnly ? FilterManager.RTMP_PLAYER_VIDEO : FilterManager.RTMP_PLAYER_DEFAULT);

        Surface surface = videoView.getHolder().getSurface();
        // If the surface is not ready yet, surfaceCreated starts playback later using the stored
        // rtmpUrl.
        if (surface != null && surface.isValid()) {
            playerInit();
        }
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void stop() {
        playerDeinit();
    }
}
