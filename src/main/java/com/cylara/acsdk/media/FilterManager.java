/*
 * Builds and drives two filter chains: audio for type 1 and video for any other type. initialize
 * picks a built-in chain by id or runs an action registered in a shared static map. add pushes
 * each filter to the front, so the filter added last becomes the head that process feeds, and it
 * is usually constructed with the filter added just before it. The lifecycle calls (setup, start,
 * pause, quit, release) walk a chain head-first under the instance lock, and update sends a named
 * action to every filter or to those of one class. The chosen feature ids persist in the app's
 * shared preferences.
 */
package com.cylara.acsdk.media;

import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.media.codec.JniDecoder;
import com.cylara.acsdk.media.codec.JniEncoder;
import com.cylara.acsdk.media.codec.MCAudioDecoder;
import com.cylara.acsdk.media.codec.MCVideoDecoder;
import com.cylara.acsdk.media.codec.MCVideoEncoder;
import com.cylara.acsdk.media.endpoint.RtsaSenderFilter;
import com.cylara.acsdk.media.endpoint.SenderFilter;
import com.cylara.acsdk.media.play.AudioTrackPlayer;
import com.cylara.acsdk.media.play.GLSurfaceViewPlayer;
import com.cylara.acsdk.media.play.GLTextureViewPlayer;
import com.cylara.acsdk.media.play.SurfaceViewInput;
import com.cylara.acsdk.media.play.SurfaceViewPlayer;
import com.cylara.acsdk.media.play.TextureViewInput;
import com.cylara.acsdk.media.play.TextureViewPlayer;
import com.cylara.acsdk.media.record.CameraRecorder;
import com.cylara.acsdk.media.record.MicrophoneRecorder;
import com.cylara.acsdk.media.record.MicrophoneRecorder2;
import com.cylara.acsdk.media.rtmp.RtmpPublishFilter;
import com.cylara.acsdk.player.IPlayCallback;
import com.cylara.acsdk.player.IRecordCallback;
import com.cylara.acsdk.player.IUICallback;
import com.cylara.utils.Log;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FilterManager {
    private static final String TAG = "FilterManager";

    /**
     * PLAY_AMLOGIC_*, RECORD_UVCCAMERA_MC and TEST_REDIRECT_TO_POLYMPLAYER have no case in
     * initialize, so only a registered action can build them.
     */
    public static final int PLAY_MC_AUDIO           = 100;  // MC
    public static final int PLAY_MC_VIDEO_SV        = 101;  // MC SurfaceView
    public static final int PLAY_MC_VIDEO_TV        = 102;  // MC TextureView
    public static final int PLAY_AMLOGIC_AUDIO      = 103;
    public static final int PLAY_AMLOGIC_VIDEO      = 104;
    public static final int PLAY_JNICODEC_AUDIO     = 105;  // JNI解码+AudioTrack
    public static final int PLAY_MC_VIDEO_GLSV      = 106;  // GLSurfaceView
    public static final int PLAY_MC_VIDEO_GLTV      = 107;  // GLTextureView
    public static final int PLAY_AUDIO_PCM          = 108;  // pcm音频渲染

    public static final int RECORD_MIC_MC           = 200;  // MC
    public static final int RECORD_CAMERA_MC        = 201;  // MC
    public static final int RECORD_UVCCAMERA_MC     = 202;  // UVC摄像头
    public static final int RECORD_MIC_PCM          = 203;  // 麦克风采集
    public static final int RECORD_CAMERA_MC_RTSA   = 204;  // MC(RTSA)

    public static final int RECORD_MIC_JNICODEC     = 205;  // Mic -> JniEncoder -> SenderFilter

    public static final int YUV_MC_STREAMING        = 300;  // 视频编码串流
    public static final int YUV_MC_RTMP_PUBLISH     = 301;  // 视频编码推流

    public static final int TEST_RTMP_PUBLISH       = 900;  // 测试RTMP推流录制

    public static final int RTMP_PLAYER_DEFAULT     = 901;  // 测试RTMP播放(默认)
    public static final int RTMP_PLAYER_VIDEO       = 902;  // 测试RTMP播放(仅视频)

    public static final int TEST_REDIRECT_TO_POLYMPLAYER    = 903;  // 测试RTMP数据转发polymedia播放器

    /**
     * Index 0 is the chain head; a filter later in the list was added earlier.
     */
    private final LinkedList<IMediaFilter>                      videoFilters = new LinkedList<>();
    private final LinkedList<IMediaFilter>                      audioFilters = new LinkedList<>();
    /**
     * Static and concurrent, so actions registered from any thread are shared by every instance.
     */
    private static final Map<Integer, IAction<FilterManager>>   regMap = new ConcurrentHashMap<>();

    /**
     * Registering an id again replaces the earlier action; ids that have a case in initialize
     * never reach the map.
     */
    public static void register(int id, IAction<FilterManager> filterAction) {
        regMap.put(id, filterAction);
    }

    /**
     * Always false here.
     */
    public static boolean amlogicFeature() {
        return false;
    }

    /**
     * Returns the stored id, or RECORD_MIC_MC when none is stored; the other three getters follow
     * the same pattern with their own defaults.
     */
    public static int audioRecordFeature() {
        return AppMain.getSharedPreferences().getInt("audioRecordFeature", RECORD_MIC_MC);
    }

    public static int cameraRecordFeature() {
        return AppMain.getSharedPreferences().getInt("cameraRecordFeature", RECORD_CAMERA_MC);
    }

    public static int audioPlayFeature() {
        return AppMain.getSharedPreferences().getInt("audioPlayFeature", PLAY_MC_AUDIO);
    }

    public static int videoPlayFeature() {
        return AppMain.getSharedPreferences().getInt("videoPlayFeature", PLAY_MC_VIDEO_SV);
    }

    /**
     * commit writes synchronously before returning; the three setters below do the same for their
     * keys.
     */
    public static void audioRecordFeature(int feature) {
        Log.info(TAG, "audioRecordFeature=" + feature);
        AppMain.getSharedPreferences().edit().putInt("audioRecordFeature", feature).commit();
    }

    public static void cameraRecordFeature(int feature) {
        Log.info(TAG, "cameraRecordFeature=" + feature);
        AppMain.getSharedPreferences().edit().putInt("cameraRecordFeature", feature).commit();
    }

    public static void audioPlayFeature(int feature) {
        Log.info(TAG, "audioPlayFeature=" + feature);
        AppMain.getSharedPreferences().edit().putInt("audioPlayFeature", feature).commit();
    }

    public static void videoPlayFeature(int feature) {
        Log.info(TAG, "videoPlayFeature=" + feature);
        AppMain.getSharedPreferences().edit().putInt("videoPlayFeature", feature).commit();
    }

    /**
     * Prepends to the existing chains without clearing them, so call clear first to rebuild. An
     * unknown id with no registered action leaves the chains unchanged.
     */
    public void initialize(int id) {
        switch (id) {
            case PLAY_MC_AUDIO: {
                AudioTrackPlayer audioTrackPlayer = new AudioTrackPlayer();
                // The player is added first and the decoder second, so the chain reads decoder
                // then player, and process reaches the decoder first.
                add(1, audioTrackPlayer);
                add(1, new MCAudioDecoder(audioTrackPlayer));
            }
            break;

            case PLAY_JNICODEC_AUDIO: {
                AudioTrackPlayer audioTrackPlayer = new AudioTrackPlayer();
                add(1, audioTrackPlayer);
                add(1, new JniDecoder(1, audioTrackPlayer));
            }
            break;

            case PLAY_AUDIO_PCM: {
                AudioTrackPlayer audioTrackPlayer = new AudioTrackPlayer();
                // A single-stage chain, so PCM passed to process goes straight to the player.
                add(1, audioTrackPlayer);
            }
            break;

            case PLAY_MC_VIDEO_SV: {
                SurfaceViewInput    sv  = new SurfaceViewInput();
                add(2, sv);
                // The player becomes the head and wraps the SurfaceViewInput added just before it;
                // the three video cases below use the same two-step pattern.
                add(2, new SurfaceViewPlayer(sv));
            }
            break;

            case PLAY_MC_VIDEO_TV: {
                TextureViewInput    tv  = new TextureViewInput();
                add(2, tv);
                add(2, new TextureViewPlayer(tv));
            }
            break;

            case PLAY_MC_VIDEO_GLSV: {
                SurfaceViewInput    sv  = new SurfaceViewInput();
                add(2, sv);
                add(2, new GLSurfaceViewPlayer(sv));
            }
            break;

            case PLAY_MC_VIDEO_GLTV: {
                TextureViewInput    tv  = new TextureViewInput();
                add(2, tv);
                add(2, new GLTextureViewPlayer(tv));
            }
            break;

            case RECORD_MIC_MC: {
                SenderFilter sender = new SenderFilter();
                add(1, sender);
                add(1, new MicrophoneRecorder(sender));
            }
            break;

            case RECORD_CAMERA_MC: {
                SenderFilter sender = new SenderFilter();
                add(2, sender);
                add(2, new CameraRecorder(sender));
            }
            break;

            case RECORD_MIC_JNICODEC: {
                SenderFilter sender = new SenderFilter();
                add(1, sender);
                // The resulting chain is MicrophoneRecorder2, then JniEncoder, then SenderFilter.
                JniEncoder encoder = new JniEncoder(1, sender);
                add(1, encoder);
                add(1, new MicrophoneRecorder2(encoder));
            }
            break;

            case RECORD_MIC_PCM: {
                SenderFilter sender = new SenderFilter();
                add(1, sender);
                add(1, new MicrophoneRecorder2(sender));
            }
            break;

            case RECORD_CAMERA_MC_RTSA: {
                RtsaSenderFilter sender = new RtsaSenderFilter();
                add(2, sender);
                add(2, new CameraRecorder(sender));
            }
            break;

            case YUV_MC_STREAMING:
                // This case has no braces, so its locals share the switch scope; that is why the
                // next case uses new names such as encoderY.
                SenderFilter sender = new SenderFilter();
                add(2, sender);
                MCVideoEncoder encoder = new MCVideoEncoder(sender);
                add(2, encoder);
                break;

            case YUV_MC_RTMP_PUBLISH:
                // 视频裸数据推流到RTMP服务器
                RtmpPublishFilter rtmpPublishYFilter = new RtmpPublishFilter(2, null);
                add(2, rtmpPublishYFilter);
                MCVideoEncoder encoderY = new MCVideoEncoder(rtmpPublishYFilter);
                add(2, encoderY);
                break;

            case TEST_RTMP_PUBLISH: {
                // 音视频推流到RTMP服务器
                RtmpPublishFilter rtmpPublishXFilter = new RtmpPublishFilter(1, null);
                // The publisher sits at the tail of the audio chain.
                add(1, rtmpPublishXFilter);

                // For Microphone
                MicrophoneRecorder microphoneRecorder = new MicrophoneRecorder(rtmpPublishXFilter);
                add(1, microphoneRecorder);

                // For Camera
                CameraRecorder cameraRecorder = new CameraRecorder(microphoneRecorder);
                // cameraRecorder is the only filter on the video chain, but it is built on
                // microphoneRecorder, so the lifecycle of the microphone and the publisher runs
                // through the audio chain.
                add(2, cameraRecorder);
            }
            break;

            case RTMP_PLAYER_DEFAULT: {
                // 测试rtmp播放
                AudioTrackPlayer audioPlayer = new AudioTrackPlayer();
                add(1, audioPlayer);
                add(1, new MCAudioDecoder(audioPlayer));

                // 渲染
                FakeFilter videoFilter = new FakeFilter(2);
                // Video is decoded by SurfaceViewPlayer over a FakeFilter, whose process returns
                // false.
                add(2, videoFilter);
                add(2, new SurfaceViewPlayer(videoFilter));
            }
            break;

            case RTMP_PLAYER_VIDEO: {
                // 测试rtmp播放（视频）
                FakeFilter audioFilter = new FakeFilter(1);
                add(1, audioFilter);
                add(1, new MCAudioDecoder(audioFilter));
                FakeFilter videoFilter = new FakeFilter(2);
                add(2, videoFilter);
                add(2, new SurfaceViewPlayer(videoFilter));
            }
            break;

            default:
                try {
                    // Reached only for ids without a built-in case; an exception from the action
                    // is logged and the chains keep whatever it added before failing.
                    IAction<FilterManager>  action = regMap.get(Integer.valueOf(id));
                    if (action != null)
                        action.execute(this);
                } catch (Exception e) {
                    Log.info(TAG, "initialize " + id + " failed: " + e);
                }
                break;
        }
    }

    public void pause(int type, boolean pause) {
        synchronized (this) {
            LinkedList<IMediaFilter>   filters = getFilters(type);
            for (IMediaFilter filter : filters) {
                filter.pause(pause);
            }
        }
    }

    /**
     * Lists the TAG of each filter head-first, each prefixed with "->"; every entry must be a
     * MediaFilter or the cast throws.
     */
    private String dump(int type) {
        StringBuilder dump = new StringBuilder();
        LinkedList<IMediaFilter>   filters = getFilters(type);
        for (IMediaFilter filter : filters) {
            dump.append("->");
            dump.append(((MediaFilter)filter).TAG);
        }
        return dump.toString();
    }

    public void setup(int type, Bundle bundle) {
        synchronized (this) {
            // Logs the chain and the bundle, then passes the same bundle to every stage.
            Log.info(TAG, dump(type) + "\t" + bundle);

            LinkedList<IMediaFilter>   filters = getFilters(type);
            for (IMediaFilter filter : filters) {
                filter.setup(bundle);
            }
        }
    }

    public void start(int type) {
        synchronized (this) {
            LinkedList<IMediaFilter>   filters = getFilters(type);
            for (IMediaFilter filter : filters) {
                filter.start();
            }
        }
    }

    public void quit(int type) {
        synchronized (this) {
            LinkedList<IMediaFilter>   filters = getFilters(type);
            for (IMediaFilter filter : filters) {
                filter.quit();
            }
        }
    }

    public void release(int type) {
        synchronized (this) {
            LinkedList<IMediaFilter>   filters = getFilters(type);
            for (IMediaFilter filter : filters) {
                filter.release();
            }
        }
    }

    /**
     * Any type other than 1 selects the video chain, so 0 or 3 act on video.
     */
    private LinkedList<IMediaFilter> getFilters(int type) {
        return type == 1 ? audioFilters : videoFilters;
    }

    public void clear(int type) {
        synchronized (this) {
            LinkedList<IMediaFilter> filters = getFilters(type);
            filters.clear();
        }
    }

    public void add(int type, IMediaFilter filter) {
        synchronized (this) {
            LinkedList<IMediaFilter> filters = getFilters(type);
            // addFirst makes the new filter the head that process feeds.
            filters.addFirst(filter);
        }
    }

    public boolean process(int type, Object input) {
        IMediaFilter filter;
        synchronized (this) {
            LinkedList<IMediaFilter> filters = getFilters(type);
            // The lock is held only to read the head, so its process call runs unlocked and does
            // not block the lifecycle calls.
            filter = filters.peek();
        }
        // An empty chain gives a null head and returns false.
        return (filter != null) ? filter.process(input) : false;
    }

    /**
     * With a null filterClass every filter receives the action; otherwise isInstance also matches
     * subclasses.
     */
    public void update(int type, Class<?> filterClass, String action, Object param) {
        synchronized (this) {
            LinkedList<IMediaFilter> filters = getFilters(type);
            if (filterClass == null) {
                for (IMediaFilter filter : filters) {
                    filter.update(action, param);
                }

            } else {
                for (IMediaFilter filter : filters) {
                    if (filterClass.isInstance(filter)) {
                        filter.update(action, param);
                    }
                }
            }
        }
    }

    /**
     * Types other than 1 and 2 are ignored.
     */
    public void setRecordCallback(int type, IRecordCallback recordCallback) {
        if (type == 1) {
            update(type, MicrophoneRecorder.class, "setRecordCallback", recordCallback);
        } else if (type == 2) {
            update(type, CameraRecorder.class, "setRecordCallback", recordCallback);
        }
    }

    /**
     * Clears the callback by sending null through the same action.
     */
    public void unsetRecordCallback(int type) {
        setRecordCallback(type, null);
    }

    /**
     * Acts on video only; other types are ignored.
     */
    public void setPlayCallback(int type, IPlayCallback playCallback) {
        if (type == 2) {
            update(type, MCVideoDecoder.class, "setPlayCallback", playCallback);
        }
    }

    public void unsetPlayCallback(int type) {
        setPlayCallback(type, null);
    }

    public void setUICallback(int type, IUICallback uiCallback) {
        if (type == 2) {
            // Both input classes are targeted, so a SurfaceView chain and a TextureView chain each
            // receive it.
            update(type, SurfaceViewInput.class, "setUICallback", uiCallback);
            update(type, TextureViewInput.class, "setUICallback", uiCallback);
        }
    }

    public void unsetUICallback(int type) {
        setUICallback(type, null);
    }

    public void bindCameraView(View cameraView) {
        // Sent to every video filter so that whichever stage handles the view can bind it.
        update(2, null, "bindCameraView", cameraView);
    }

    public void cameraOnKey(View v, KeyEvent event) {
        update(2, CameraRecorder.class, "onKey", event);
    }

    public void cameraOnTouch(View v, MotionEvent event) {
        // The view and the event are wrapped together in a TouchEvent so one param carries both.
        update(2, CameraRecorder.class, "onTouch", new TouchEvent(v, event));
    }

    public void reqIframe() {
        update(2, CameraRecorder.class, "reqIframe", new Object());
    }

    public void bindVideoView(View videoView) {
        update(2, null, "bindVideoView", videoView);
    }

    public void setOrientation(int width, int height) {
        // Width and height are packed into a Point, the single param that update allows.
        update(2, null, "changeOrientation", new Point(width, height));
    }

    public void changeCodecId(int type, int codecId) {
        if (type == 1) {
            // codecId is autoboxed to Integer for the Object param.
            update(type, MCAudioDecoder.class, "changeCodecId", codecId);
        } else if (type == 2) {
            update(type, MCVideoDecoder.class, "changeCodecId", codecId);
        }
    }

    public void buffering(int type) {
        if (type == 1) {
            update(type, MCAudioDecoder.class, "buffering", null);
        } else if (type == 2) {
            update(type, MCVideoDecoder.class, "buffering", null);
        }
    }

    public void setDrawable(boolean drawable) {
        update(2, MCVideoDecoder.class, "setDrawable", drawable);
    }

    public void setMute(boolean isMute) {
        // Reaches only AudioTrackPlayer instances on the audio chain.
        update(1, AudioTrackPlayer.class, "setMute", isMute);
    }
}
