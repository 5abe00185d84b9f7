/*
 * Serves a camera as device type 1. createProto turns each incoming request into one of six
 * message classes. Each class decodes its request and, in handle, encodes a reply whose command
 * carries the 0x1000 bit. Camera parameters travel as "key=value;key=value" text, read by
 * parseParams and written by flattenParams, and the built-in defaults are sent when the subclass
 * offers no capabilities. Preview messages record the camera id and preview size in fields that
 * the inner classes reach through static accessors, then call the subclass's open and close hooks.
 * Samples are counted in stats and sent as FrameData frames through injectData.
 */
package com.huawei.cph;

import android.content.Context;
import android.text.TextUtils;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaStats;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class VmiCamera extends VmiDevice {
    /**
     * Field initializers run after the superclass constructor has set TAG, so the stats are
     * labelled "VmiCamera". They are reset each time a preview opens.
     */
    private final MediaStats stats = new MediaStats(TAG, 2);
    /**
     * Set from the request's deviceId when a preview opens; FrameData stamps it into every
     * outgoing frame.
     */
    private short cameraId;
    /**
     * Set by OpenPreview, and overwritten by SetCameraParam when its params carry a preview-size.
     */
    private short previewWidth;
    private short previewHeight;

    public VmiCamera() {
        super("VmiCamera", 1);
    }

    /**
     * Static accessors take the instance explicitly; the inner message classes call them with
     * VmiCamera.this.
     */
    public static MediaStats getStats(VmiCamera inst) {
        return inst.stats;
    }

    public static short getCameraId(VmiCamera inst) {
        return inst.cameraId;
    }

    public static short getPreviewWidth(VmiCamera inst) {
        return inst.previewWidth;
    }

    public static short getPreviewHeight(VmiCamera inst) {
        return inst.previewHeight;
    }

    /**
     * Each setter returns the value it just stored, like an assignment expression.
     */
    public static short setCameraId(VmiCamera inst, short val) {
        return inst.cameraId = val;
    }

    public static short setPreviewWidth(VmiCamera inst, short val) {
        return inst.previewWidth = val;
    }

    public static short setPreviewHeight(VmiCamera inst, short val) {
        return inst.previewHeight = val;
    }

    /**
     * Splits on ';' and then at the first '=', so a value may itself contain '='. Entries without
     * '=' are skipped, and a repeated key keeps its first position but takes the last value.
     * Example: "a=1;b;c=x=y;a=2" gives {a=2, c=x=y}.
     */
    public static Map<String, String> parseParams(String params) {
        // Insertion order is kept so that flattenParams writes the keys back in the order they
        // were read.
        Map<String, String> paramsMap = new LinkedHashMap<>();

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
        splitter.setString(params);

        for (String param : splitter) {
            int pos = param.indexOf('=');
            if (pos == -1) {
                continue;
            }

            String name = param.substring(0, pos);
            String value = param.substring(pos + 1);
            paramsMap.put(name, value);
        }

        return paramsMap;
    }

    /**
     * Rebuilds the text parseParams reads by writing each entry as key=value followed by ';'.
     */
    public static String flattenParams(Map<String, String> paramsMap) {
        StringBuilder sb = new StringBuilder(128);

        for (String key : paramsMap.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(paramsMap.get(key));
            sb.append(";");
        }

        // Drops the ';' after the last entry, so {a=1, c=2} becomes "a=1;c=2".
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Starts from a full parameter list, then narrows the preview, video and picture sizes to two
     * choices with 1280x720 selected.
     */
    public static String defaultParams(Context context) {

        // One long ';'-separated list in the same key=value format that parseParams reads.
        String cameraParam = "preview-size=1920x1080;"
                + "video-size=1920x1080;"
                + "preferred-preview-size-for-video=1920x1080;"
                + "preview-size-values=1920x1080,"
                + "1600x720,"
                + "1536x864,"
                + "1440x1080,"
                + "1280x960,"
                + "1280x720,"
                + "960x720,"
                + "960x540,"
                + "720x720,"
                + "720x540,"
                + "640x480,"
                + "640x360,"
                + "736x412,"
                + "544x408,"
                + "480x360,"
                + "400x400,"
                + "352x288,"
                + "320x240,"
                + "208x144,"
                + "176x144;"
                + "video-size-values=1920x1080,"
                + "1600x720,"
                + "1536x864,"
                + "1440x1080,"
                + "1280x960,"
                + "1280x720,"
                + "960x720,"
                + "960x540,"
                + "720x720,"
                + "720x540,"
                + "640x480,"
                + "640x360,"
                + "736x412,"
                + "544x408,"
                + "480x360,"
                + "400x400,"
                + "352x288,"
                + "320x240,"
                + "208x144,"
                + "176x144;"
                + "preview-format=yuv420sp;"
                + "preview-format-values=yuv420p,yuv420sp;"
                + "preview-frame-rate=30;"
                + "preview-fps-range=14000,30000;"
                + "preview-fps-range-values=(12000,12000),(14000,14000),"
                + "(12000,15000),(15000,15000),(14000,20000),"
                + "(20000,20000),(24000,24000),(14000,25000),"
                + "(25000,25000),(14000,30000),(30000,30000);"
                + "preview-frame-rate-values=12,14,15,20,24,25,30;"
                + "picture-size=3264x2448;"
                + "picture-size-values=3264x2448,"
                + "3264x1840,"
                + "3264x1472,"
                + "2448x2448,"
                + "2048x1536,"
                + "1920x1080,"
                + "1280x720,"
                + "640x480,"
                + "320x240;"
                + "picture-format=jpeg;"
                + "picture-format-values=jpeg;"
                + "jpeg-thumbnail-width=512;"
                + "jpeg-thumbnail-height=384;"
                + "jpeg-thumbnail-size-values=0x0,"
                + "208x208,"
                + "512x256,"
                + "528x256,"
                + "512x288,"
                + "480x320,"
                + "528x352,"
                + "512x384,"
                + "512x512;"
                + "jpeg-thumbnail-quality=90;"
                + "jpeg-quality=90;"
                + "rotation=0;"
                + "whitebalance=auto;"
                + "whitebalance-values=auto,"
                + "incandescent,"
                + "fluorescent,"
                + "daylight,"
                + "cloudy-daylight;"
                + "effect=none;"
                + "effect-values=none;"
                + "antibanding=auto;"
                + "antibanding-values=auto,50hz,"
                + "60hz;"
                + "scene-mode=auto;"
                + "scene-mode-values=auto,"
                + "action,"
                + "portrait,"
                + "landscape,"
                + "night,"
                + "night-portrait,"
                + "theatre,"
                + "beach,"
                + "snow,"
                + "fireworks,"
                + "candlelight,;"
                + "flash-mode=off;"
                + "flash-mode-values=off,"
                + "auto,"
                + "on,"
                + "torch;"
                + "focus-mode=auto;"
                + "focus-mode-values=infinity,"
                + "auto,"
                + "macro,"
                + "continuous-video,"
                + "continuous-picture;"
                + "max-num-focus-areas=1;"
                + "focus-areas=(0,0,0,0,0);"
                + "focal-length=2.48;"
                + "horizontal-view-angle=72.7828;"
                + "vertical-view-angle=57.8654;"
                + "exposure-compensation=0;"
                + "max-exposure-compensation=4;"
                + "min-exposure-compensation=-4;"
                + "exposure-compensation-step=0.5;"
                + "auto-exposure-lock=false;"
                + "auto-exposure-lock-supported=true;"
                + "auto-whitebalance-lock=false;"
                + "auto-whitebalance-lock-supported=true;"
                + "max-num-metering-areas=1;"
                + "metering-areas=(0,0,0,0,0);"
                + "zoom=0;"
                + "max-zoom=99;"
                + "zoom-ratios=100,"
                + "109,"
                + "118,"
                + "127,"
                + "136,"
                + "145,"
                + "154,"
                + "163,"
                + "172,"
                + "181,"
                + "190,"
                + "200,"
                + "209,"
                + "218,"
                + "227,"
                + "236,"
                + "245,"
                + "254,"
                + "263,"
                + "272,"
                + "281,"
                + "290,"
                + "299,"
                + "309,"
                + "318,"
                + "327,"
                + "336,"
                + "345,"
                + "354,"
                + "363,"
                + "372,"
                + "381,"
                + "390,"
                + "399,"
                + "409,"
                + "418,"
                + "427,"
                + "436,"
                + "445,"
                + "454,"
                + "463,"
                + "472,"
                + "481,"
                + "490,"
                + "499,"
                + "509,"
                + "518,"
                + "527,"
                + "536,"
                + "545,"
                + "554,"
                + "563,"
                + "572,"
                + "581,"
                + "590,"
                + "599,"
                + "609,"
                + "618,"
                + "627,"
                + "636,"
                + "645,"
                + "654,"
                + "663,"
                + "672,"
                + "681,"
                + "690,"
                + "699,"
                + "709,"
                + "718,"
                + "727,"
                + "736,"
                + "745,"
                + "754,"
                + "763,"
                + "772,"
                + "781,"
                + "790,"
                + "799,"
                + "809,"
                + "818,"
                + "827,"
                + "836,"
                + "845,"
                + "854,"
                + "863,"
                + "872,"
                + "881,"
                + "890,"
                + "899,"
                + "909,"
                + "918,"
                + "927,"
                + "936,"
                + "945,"
                + "954,"
                + "963,"
                + "972,"
                + "981,"
                + "990,"
                + "999;"
                + "zoom-supported=true;"
                + "smooth-zoom-supported=false;"
                + "focus-distances=Infinity,Infinity,Infinity;"
                + "max-num-detected-faces-hw=10;"
                + "max-num-detected-faces-sw=0;"
                + "video-frame-format=android-opaque;"
                + "recording-hint=false;"
                + "video-stabilization=false;"
                + "video-stabilization-supported=false;"
                + "video-snapshot-supported=false";

        Map<String, String> paramsMap = parseParams(cameraParam);

        // Each put replaces an existing key and leaves it in place in the ordered map. For
        // example, preview-size-values shrinks from twenty sizes to "1920x1080,1280x720", and
        // picture-size-values shrinks from nine.
        paramsMap.put("preview-size", "1280x720");
        paramsMap.put("preferred-preview-size-for-video", "1280x720");
        paramsMap.put("preview-size-values", "1920x1080,1280x720");
        paramsMap.put("video-size", "1280x720");
        paramsMap.put("video-size-values", "1920x1080,1280x720");
        paramsMap.put("picture-size", "1280x720");
        paramsMap.put("picture-size-values", "1920x1080,1280x720");

        return flattenParams(paramsMap);
    }

    @Override
    public VmiProto createProto(int type) {
        // The type is the short at offset 2 that vmiDeviceCallback reads. Types 1 to 5 and 7 map
        // to messages; any other value, 6 included, gives null.
        switch (type) {
            case 1:
                return new GetCameraParam();
            case 2:
                return new SetCameraParam();
            case 3:
                return new GetCameraInfo();
            case 4:
                return new OpenPreview();
            case 5:
                return new ClosePreview();
            case 7:
                return new GetCameraSize();
            default:
                return null;
        }
    }

    @Override
    public VmiProto createFrameData(ByteBuffer data) {
        // Wraps the sample's buffer itself with no copy, so encoding the frame consumes its
        // remaining bytes.
        return new FrameData(data);
    }

    @Override
    public boolean sendFrame(StreamSample data) {
        // Every sample is counted before injection, whatever its kind.
        stats.feed(data);
        // Config and key frames differ only in being logged with their size; all three paths
        // inject the data the same way.
        if (data.isCfgFrame()) {
            Log.info(TAG, "STREAM_CONFIG_FRAME=" + data.data.remaining());
            return injectData(data.data);
        }

        if (data.isKeyFrame()) {
            Log.info(TAG, "STREAM_KEY_FRAME=" + data.data.remaining());
            return injectData(data.data);
        }

        return injectData(data.data);
    }

    @Override
    public boolean sendFrame(FrameSample data) {
        stats.feed(data);
        return injectData(data.data);
    }

    /**
     * Called from OpenPreview after its reply is encoded and before the caller sends it;
     * previewFormat is the third short of the request.
     */
    public abstract void cameraOnOpened(int cameraId, int previewWidth, int previewHeight, int previewFormat);

    /**
     * Called from ClosePreview once its reply is encoded, before the caller sends it.
     */
    public abstract void cameraOnClosed();

    /**
     * Returns the parameter text for a camera; a null or empty result makes GetCameraParam fall
     * back to defaultParams.
     */
    public abstract String getCameraCapabilities(int cameraId);

    /**
     * Non-static so that it can read the enclosing camera's id when it is built. It carries
     * command 8 for device type 1.
     */
    public class FrameData extends VmiProto {
        public final ByteBuffer payload;

        public FrameData(ByteBuffer payload) {
            version = 1;
            command = 8;
            deviceType = 1;
            deviceId = getCameraId(VmiCamera.this);
            this.payload = payload;
        }

        @Override
        public void encode(ByteBuffer data) {
            // The length counts 16 bytes ahead of the payload plus the payload, which matches the
            // buffer size injectData obtains. For example, a 1000-byte sample gives 1016.
            length = 16 + payload.remaining();
            super.encode(data);
            // Flipping leaves the buffer readable from 0 to the end of the frame, ready for
            // nativeSend.
            data.put(payload).flip();
        }
    }

    /**
     * Answers with fixed data derived from the device id alone.
     */
    public static class GetCameraInfo extends VmiProto {
        public short reserved;
        public byte facing;
        public short orientation;

        @Override
        public int handle(ByteBuffer data) {
            reserved = 0;
            facing = (byte) deviceId;
            // Id 0 gives facing 0 and orientation 90; any other id, for example 1, gives facing 1
            // and orientation 270. The byte cast keeps only the low byte of the id.
            orientation = facing == 0 ? (short) 90 : (short) 270;
            encode(data);
            // The response buffer starts cleared at 0, so the position after encoding is the
            // reply's length.
            return data.position();
        }

        @Override
        public void encode(ByteBuffer data) {
            command |= 0x1000;
            // 21 is 16, plus 2 for reserved, 1 for facing and 2 for orientation.
            length = 21;
            super.encode(data);
            data.putShort(reserved);
            data.put(facing);
            data.putShort(orientation);
        }

        @Override
        public String describeResponse() {
            return this + "," + reserved + "," + facing + "," + orientation;
        }
    }

    /**
     * Replies with the full parameter text for the requested camera.
     */
    public class GetCameraParam extends VmiProto {
        public short status;
        public String params;

        @Override
        public int handle(ByteBuffer data) {
            status = 0;
            params = getCameraCapabilities(deviceId);
            // isEmpty is true for null as well as for an empty string.
            if (TextUtils.isEmpty(params)) {
                params = defaultParams(AppContext.get());
                Log.info("VmiCamera", "Use default Camera.flatten cameraId=" + deviceId);
            } else {
                Log.info("VmiCamera", "Use client's Camera.flatten cameraId=" + deviceId);
            }
            encode(data);
            return data.position();
        }

        @Override
        public void encode(ByteBuffer data) {
            // Encoded with the platform default charset; the byte count, not the character count,
            // goes into the length.
            byte[] bytes = params.getBytes();
            command |= 0x1000;
            // 16, plus 2 for status, plus the text; for example, 18 + 500 = 518 for a 500-byte
            // string.
            length = 18 + bytes.length;
            super.encode(data);
            data.putShort(status);
            data.put(bytes);
        }

        @Override
        public String describeResponse() {
            return this + "," + status + "," + params;
        }
    }

    /**
     * Takes parameter text from the request and acknowledges it with status 0.
     */
    public class SetCameraParam extends VmiProto {
        public short status;
        public String params;

        @Override
        public int handle(ByteBuffer data) {
            try {
                status = 0;
                encode(data);
                return data.position();
            } finally {
                // Runs after the reply is encoded, and only preview-size is applied. For example,
                // "640x480" stores width 640 and height 480 as shorts.
                final String size = parseParams(params).get("preview-size");
                if (!TextUtils.isEmpty(size)) {
                    String[] s = size.split("x");
                    setPreviewWidth(VmiCamera.this, Short.valueOf(s[0]));
                    setPreviewHeight(VmiCamera.this, Short.valueOf(s[1]));
                    Log.info(VmiCamera.this.TAG, "prev_width=" + getPreviewWidth(VmiCamera.this) + ", prev_heigth=" + getPreviewHeight(VmiCamera.this));
                }
            }
        }

        @Override
        public void decode(ByteBuffer data) {
            super.decode(data);
            // Everything after the header is read as the parameter text.
            int limit = data.remaining();
            final byte[] bytes = new byte[limit];
            data.get(bytes);
            // drop a trailing NUL terminator
            if (bytes[limit - 1] == 0) {
                --limit;
            }
            params = new String(bytes, 0, limit);
        }

        @Override
        public String describeResponse() {
            return this + "," + status;
        }

        @Override
        public void encode(ByteBuffer data) {
            command |= 0x1000;
            // 18 is 16 plus the 2-byte status.
            length = 18;
            super.encode(data);
            data.putShort(status);
        }

        @Override
        public String describeRequest() {
            return this + "," + params;
        }
    }

    /**
     * Replies with -1 for both maximum sizes, whatever the request.
     */
    public class GetCameraSize extends VmiProto {
        public short reserved;
        public short maxWidth;
        public short maxHeight;

        @Override
        public int handle(ByteBuffer data) {
            reserved = 0;
            maxWidth = (short) -1;
            maxHeight = (short) -1;
            encode(data);
            return data.position();
        }

        @Override
        public void encode(ByteBuffer data) {
            command |= 0x1000;
            // 22 is 16 plus three 2-byte shorts.
            length = 22;
            super.encode(data);
            data.putShort(reserved);
            data.putShort(maxWidth);
            data.putShort(maxHeight);
        }

        @Override
        public String describeResponse() {
            return this + "," + reserved + "," + maxWidth + "," + maxHeight;
        }
    }

    /**
     * Starts a preview with the size and format read from the request.
     */
    public class OpenPreview extends VmiProto {
        public short status;
        public short width;
        public short height;
        public short extra;

        @Override
        public int handle(ByteBuffer data) {
            try {
                // Stores the id and size before encoding, so frames injected from now on carry
                // this camera id.
                setCameraId(VmiCamera.this, deviceId);
                setPreviewWidth(VmiCamera.this, width);
                setPreviewHeight(VmiCamera.this, height);

                status = 0;
                encode(data);
                return data.position();
            } finally {
                // Runs even if encoding throws. The stats restart for the new preview before the
                // subclass hook is told of it.
                getStats(VmiCamera.this).reset();
                cameraOnOpened(getCameraId(VmiCamera.this), width, height, extra);
            }
        }

        @Override
        public String describeRequest() {
            return this + "," + width + "," + height + "," + extra;
        }

        @Override
        public String describeResponse() {
            return this + "," + status;
        }

        @Override
        public void encode(ByteBuffer data) {
            command |= 0x1000;
            length = 18;
            super.encode(data);
            data.putShort(status);
        }

        @Override
        public void decode(ByteBuffer data) {
            super.decode(data);
            // Three big-endian shorts follow the header: width, height, then the value passed on
            // as previewFormat.
            width = data.getShort();
            height = data.getShort();
            extra = data.getShort();
        }
    }

    /**
     * Acknowledges a close and then notifies the subclass.
     */
    public class ClosePreview extends VmiProto {
        public short reserved;

        @Override
        public int handle(ByteBuffer data) {
            try {
                reserved = 0;
                encode(data);
                return data.position();
            } finally {
                // In finally, so the hook runs whether or not encoding succeeds, and still before
                // the caller sends the reply.
                cameraOnClosed();
            }
        }

        @Override
        public String describeResponse() {
            return this + "," + reserved;
        }

        @Override
        public void encode(ByteBuffer data) {
            command |= 0x1000;
            length = 18;
            super.encode(data);
            data.putShort(reserved);
        }
    }
}
