/*
 * Configures MediaCodec decoders and encoders from a MediaInfo. It also wraps the legacy
 * android.hardware.Camera API for focus, zoom, display orientation, preview size and frame rate,
 * and builds a JSON summary of every camera. All codec setup goes through configure, which logs
 * the format and turns any exception into false. The camera methods that take an id open the
 * camera, read its parameters and release it at once, so they fail while another client holds it.
 * The others work on a Camera or parameters the caller already has.
 */
package com.cylara.acsdk.media;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * MediaCodec and Camera glue of the player: codec formats, view and display descriptions, camera
 * focus, zoom, preview size and frame rate choice.
 */
public final class MediaHelper2 {
    private static final String TAG = "MediaHelper2";

    private MediaHelper2() {
    }

    private static String mime(MediaInfo mi, String def) {
        // Falls back to def when MCFilter gives no MIME type for mi.codec.
        String mime = MCFilter.codecToMimeType(mi.codec);
        return mime != null ? mime : def;
    }

    /**
     * Any exception from MediaCodec.configure is logged and reported as false, so callers only
     * branch on the result.
     */
    private static boolean configure(MediaCodec codec, MediaFormat format, Surface surface, int flags) {
        try {
            Log.info(TAG, "configure " + format);
            codec.configure(format, surface, null, flags);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "configure: " + e);
            return false;
        }
    }

    public static boolean configVideoDecoder(MediaCodec codec, Surface surface, MediaInfo mi, Bundle opt) {
        MediaFormat format = MediaFormat.createVideoFormat(mime(mi, "video/avc"), mi.width, mi.height);
        // Set only when the option bundle has a rotation entry. KEY_ROTATION makes the decoder
        // rotate the output it renders to a Surface.
        if (opt != null && opt.containsKey("rotation")) {
            format.setInteger(MediaFormat.KEY_ROTATION, opt.getInt("rotation"));
        }
        return configure(codec, format, surface, 0);
    }

    public static boolean configAudioDecoder(MediaCodec codec, MediaInfo mi) {
        String mime = mime(mi, "audio/mp4a-latm");
        MediaFormat format = MediaFormat.createAudioFormat(mime, mi.sampleRate, mi.channels);
        // Opus needs three codec-specific buffers. csd-0 is built from the sample rate and channel
        // count, csd-1 comes from MediaInfo, and csd-2 is eight zero bytes, because
        // ByteBuffer.allocate fills with zeros.
        if ("audio/opus".equals(mime)) {
            format.setByteBuffer("csd-0", MediaInfo.opusCsd0(mi.sampleRate, mi.channels));
            format.setByteBuffer("csd-1", MediaInfo.opusCsd1());
            format.setByteBuffer("csd-2", ByteBuffer.allocate(8));
        }
        return configure(codec, format, null, 0);
    }

    public static boolean configAacEncoder(MediaCodec codec, MediaInfo mi) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", mi.sampleRate, mi.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // bitrate is in kbps with a floor of 32. So 0 or 16 gives 32000 bps, and 128 gives 128000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(mi.bitrate, 32) * 1000);
        return configure(codec, format, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public static boolean configAvcEncoder(MediaCodec codec, MediaInfo mi, Bundle param) {
        MediaFormat format = MediaFormat.createVideoFormat(mime(mi, "video/avc"), mi.width, mi.height);
        // Bundle.getInt gives 0 when colorFormat is missing from param.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, param.getInt("colorFormat"));
        // bitrate is in kbps, so 2000 gives 2000000 bps. The key-frame interval, in seconds, is
        // raised to at least 1.
        format.setInteger(MediaFormat.KEY_BIT_RATE, mi.bitrate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mi.fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, Math.max(1, mi.iframeInterval));
        return configure(codec, format, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public static String getViewDesciption(View view) {
        return view == null ? "null" : view.getClass().getSimpleName() + "(" + view.getWidth() + "x" + view.getHeight() + ")";
    }

    public static String buildDisplayInfo(int frameOrientation, int orientation, int rotation) {
        return "frame=" + MediaHelper.descOrientation(frameOrientation)
                + ", display=" + MediaHelper.descOrientation(orientation)
                + ", " + MediaHelper.descRotation(rotation);
    }

    public static int getRefreshRate() {
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        // Rounds the display refresh rate, so 59.94 Hz gives 60.
        return Math.round(wm.getDefaultDisplay().getRefreshRate());
    }

    public static String preferFocusMode(Camera camera, boolean autoFocus) {
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        // An empty string means no mode was chosen: the list is null, or neither continuous-video
        // focus (only tried when autoFocus is true) nor auto focus is supported.
        if (modes == null) return "";
        if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        return modes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ? Camera.Parameters.FOCUS_MODE_AUTO : "";
    }

    public static int cameraGetDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation is a Surface.ROTATION_* index from 0 to 3, so multiplying by 90 gives
        // degrees.
        int degrees = wm.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the sum is inverted. With sensor 270 and rotation
            // 90: (270+90)%360=0, 360-0=360, and %360 gives 0. For a back camera with sensor 90
            // and rotation 0: (90-0+360)%360=90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static void cameraZoom(Camera camera, boolean zoomIn) {
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) return;
        // Moves one zoom level. A step below 0 or above getMaxZoom is ignored, and nothing is
        // written back.
        int zoom = params.getZoom() + (zoomIn ? 1 : -1);
        if (zoom >= 0 && zoom <= params.getMaxZoom()) {
            params.setZoom(zoom);
            camera.setParameters(params);
        }
    }

    /** Focus and metering on a square around the touch, in the camera's -1000..1000 space. */
    public static Camera.Parameters cameraGetFocusMetering(View view, MotionEvent event, Camera.Parameters params) {
        // Maps view pixels to -1000..1000, so a touch at x=540 in a 1080-wide view gives 0.
        // Math.max(1, ...) keeps a zero width before layout from giving an infinite value.
        int x = (int) (event.getX() / Math.max(1, view.getWidth()) * 2000 - 1000);
        int y = (int) (event.getY() / Math.max(1, view.getHeight()) * 2000 - 1000);
        // A 200-unit square centred on the touch and clipped to the valid range. Near an edge it
        // shrinks: x=-950 gives left -1000 and right -850.
        Rect rect = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100), Math.min(1000, x + 100), Math.min(1000, y + 100));
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 800));
        // Each area list is set only when the camera supports at least one area of that kind. The
        // parameters are returned for the caller to apply.
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFocusAreas(areas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
        }
        return params;
    }

    public static float getFingerSpacing(MotionEvent event) {
        // Distance between the first two pointers. The event needs at least two pointers, or
        // getX(1) throws.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** The asked camera when it exists, else the first. */
    public static int preferCameraId(int cameraId) {
        // Valid ids run from 0 to getNumberOfCameras()-1. A negative or too-large id gives 0, even
        // on a device with no camera.
        return cameraId >= 0 && cameraId < Camera.getNumberOfCameras() ? cameraId : 0;
    }

    private static Camera.Parameters cameraParameters(int cameraId) {
        // Camera.open throws when the camera is busy or missing. The finally releases an opened
        // camera on every path, so the device is not left locked.
        Camera camera = Camera.open(cameraId);
        try {
            return camera.getParameters();
        } finally {
            camera.release();
        }
    }

    /** The smallest supported preview size that holds the asked one, else the largest. */
    public static int[] preferPreviewSize(int cameraId, int width, int height) {
        int[] best = null;
        int[] largest = {width, height};
        long largestArea = 0;
        // One pass tracks two results: the largest area overall, and the smallest size at least
        // width x height in both dimensions. Asking 1280x720 from 640x480, 1280x720 and 1920x1080
        // gives 1280x720. Asking 4000x3000 fits none, so 1920x1080 comes back.
        for (Camera.Size s : cameraParameters(cameraId).getSupportedPreviewSizes()) {
            if ((long) s.width * s.height > largestArea) {
                largestArea = (long) s.width * s.height;
                largest = new int[]{s.width, s.height};
            }
            if (s.width >= width && s.height >= height && (best == null || s.width * s.height < best[0] * best[1])) {
                best = new int[]{s.width, s.height};
            }
        }
        // With an empty size list the asked width and height come back unchanged.
        return best != null ? best : largest;
    }

    /** The asked frame rate when a supported range holds it, else the nearest range bound. */
    public static int cameraSelectBestPreviewFPS(int cameraId, int fps) {
        int best = fps;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : cameraParameters(cameraId).getSupportedPreviewFpsRange()) {
            // Ranges are in frames per second times 1000, so 15000-30000 becomes 15..30.
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000;
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
            // near is fps clamped into the range, and its distance from fps picks the range.
            // Asking 60 with 15-30 and 30-30 clamps both to 30, and the first seen wins because
            // only a strictly smaller distance replaces it. With no ranges the asked fps is
            // returned.
            int near = Math.max(min, Math.min(max, fps));
            if (Math.abs(near - fps) < bestDiff) {
                bestDiff = Math.abs(near - fps);
                best = near;
            }
        }
        return best;
    }

    /** Each camera's facing, mount orientation, preview sizes and frame rate ranges. */
    public static JSONObject getCameraCapabilities() {
        try {
            JSONArray cameras = new JSONArray();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                Camera.Parameters params = cameraParameters(id);
                JSONArray sizes = new JSONArray();
                for (Camera.Size s : params.getSupportedPreviewSizes()) {
                    sizes.put(s.width + "x" + s.height);
                }
                JSONArray fps = new JSONArray();
                for (int[] r : params.getSupportedPreviewFpsRange()) {
                    // Integer division binds before the string concatenation, so 15000 and 30000
                    // give "15-30".
                    fps.put(r[0] / 1000 + "-" + r[1] / 1000);
                }
                // facing is the raw CameraInfo constant: 0 for back, 1 for front.
                cameras.put(new JSONObject().put("cameraId", id).put("facing", info.facing)
                        .put("orientation", info.orientation).put("previewSizes", sizes).put("fpsRanges", fps));
            }
            return new JSONObject().put("cameras", cameras);
        } catch (Exception e) {
            Log.error(TAG, "getCameraCapabilities: " + e);
            return null;
        }
    }
}
