/*
 * Holds the parameters of one media stream as public fields and moves them between forms: a
 * Bundle, a JSONObject, a comma-separated string and another MediaInfo. The int type argument
 * picks the field group: 1 is the sample-rate, channel, sample and bits fields, 2 is the frame
 * size, fps, interval and orientation fields, and any other value covers only codec, profile and
 * bitrate. Static helpers wrap native calls that return a frame size packed as width in the high
 * 16 bits and height in the low 16 bits. The preferVideoSize methods combine those helpers with
 * the base display size to rewrite width and height in place, and reset() restores every field to
 * its starting value.
 */
package com.cylara.acsdk.core;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.utils.IWindowManager;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media audio/video info for parse keyframe, construct codec specific data.
 */
public final class MediaInfo {
    public int codec = 0;
    public int bitrate = 0;
    /**
     * Starts at -1 rather than 0; to() writes it only when it is above zero, so both -1 and 0 are
     * left out.
     */
    public int profile = -1;
    public int channels = 0;
    public int bitsPerSample = 0;
    public int samples = 0;
    public int sampleRate = 0;
    public int fps = 0;
    public int iframeInterval = 0;
    public int width = 0;
    public int height = 0;
    /**
     * The plane fields, qmax and preset are set back by reset() but are not copied or converted by
     * clone, from, to or the string form.
     */
    public int planeWidth = 0;
    public int planeHeight = 0;
    public int planeSize = 0;
    /**
     * Orientation fields start at -1; to() writes them when they are zero or more, so unlike the
     * other fields a value of 0 is kept.
     */
    public int orientation = -1;
    public int frameOrientation = -1;

    public int qmax = -1;
    public int preset = -1;

    /**
     * Parse and extract keyframe.
     */
    public native boolean nativeParse(int streamType, ByteBuffer dataBuffer);

    public static native void nativeClassInit();

    /**
     * Find streamType of data.
     */
    public static native boolean nativeFindStreamType(int tagName, ByteBuffer dataBuf, int streamType);

    // Acquire frame size by physical size, result packed as (width << 16) | height.
    private static native int nativeAcquireFrameByPhysical0(
            int dispWidth, int dispHeight, int frameWidth, int frameHeight);

    // Acquire frame size by physical size, result packed as (width << 16) | height.
    private static native int nativeAcquireFrameByPhysical1(
            int dispWidth, int dispHeight, int frameWidth, int frameHeight);

    // Match best layout, result packed as (width << 16) | height.
    private static native int nativeMatchBestLayout(
            int dispWidth, int dispHeight, int frameWidth, int frameHeight);

    // Match frame size to aspect ratio, result packed as (width << 16) | height.
    private static native int nativeMatchFrameAspect0(
            int dispWidth, int dispHeight, int frameWidth, int frameHeight);

    // Match frame size to aspect ratio, result packed as (width << 16) | height.
    private static native int nativeMatchFrameAspect1(
            int dispWidth, int dispHeight, int frameWidth, int frameHeight);

    // Translate aspect ratio to integer value.
    private static native int nativeTranslateFrameAspect(int width, int height);

    // Translate string aspect ratio to integer value, ratio format: "width:height".
    private static native int nativeTranslateFrameAspect1(String ratio);

    // Translate integer aspect ratio to string value.
    private static native String nativeTranslateFrameAspect2(int aspect);

    // Construct OPUS extradata-0: ID Header
    private static native int nativeOpusCsd0(ByteBuffer buffer, int sampleRate, int channels);

    // Construct OPUS extradata-1: Comment Header
    private static native int nativeOpusCsd1(ByteBuffer buffer);

    /**
     * Acquire frame size by physical size.
     */
    public static Point acquireFrameByPhysical0(int dispWidth, int dispHeight, int frameWidth, int frameHeight) {
        int wxh = nativeAcquireFrameByPhysical0(dispWidth, dispHeight, frameWidth, frameHeight);

        // Shifting right 16 and masking with 0xffff recovers the width, masking alone the height,
        // so 0x050002D0 unpacks to 1280 x 720. Each side is limited to 0..65535, and the mask
        // keeps the width non-negative even when the top bit of the packed int is set.
        return new Point((wxh >> 16) & 0xffff, wxh & 0xffff);
    }

    /**
     * Acquire frame size by physical size.
     */
    public static Point acquireFrameByPhysical1(int dispWidth, int dispHeight, int frameWidth, int frameHeight) {
        int wxh = nativeAcquireFrameByPhysical1(dispWidth, dispHeight, frameWidth, frameHeight);

        return new Point((wxh >> 16) & 0xffff, wxh & 0xffff);
    }

    /**
     * Match best layout.
     */
    public static Point matchBestLayout(int dispWidth, int dispHeight, int frameWidth, int frameHeight) {
        int wxh = nativeMatchBestLayout(dispWidth, dispHeight, frameWidth, frameHeight);

        return new Point((wxh >> 16) & 0xffff, wxh & 0xffff);
    }

    /**
     * Match the frame size to the aspect ratio.
     */
    public static Point matchFrameAspect0(int dispWidth, int dispHeight, int frameWidth, int frameHeight) {
        int wxh = nativeMatchFrameAspect0(dispWidth, dispHeight, frameWidth, frameHeight);

        return new Point((wxh >> 16) & 0xffff, wxh & 0xffff);
    }

    /**
     * Match the frame size to the aspect ratio, with a last argument of 8.
     */
    public static Point matchFrameAspect0(int frameWidth, int frameHeight, int maxPadding) {
        // Passes its three arguments on unchanged as the first three of the four-argument overload
        // and fills the last with 8; the result is unpacked the same way.
        return matchFrameAspect0(frameWidth, frameHeight, maxPadding, 8);
    }

    /**
     * Match the frame size to the aspect ratio.
     */
    public static Point matchFrameAspect1(int dispWidth, int dispHeight, int frameWidth, int frameHeight) {
        int wxh = nativeMatchFrameAspect1(dispWidth, dispHeight, frameWidth, frameHeight);

        return new Point((wxh >> 16) & 0xffff, wxh & 0xffff);
    }

    /**
     * Match the frame size to the aspect ratio, with a last argument of 8.
     */
    public static Point matchFrameAspect1(int frameWidth, int frameHeight, int maxPadding) {
        // Same forwarding as the three-argument matchFrameAspect0, but into the variant-1 native
        // call.
        return matchFrameAspect1(frameWidth, frameHeight, maxPadding, 8);
    }

    /**
     * Translate aspect ratio to integer value.
     */
    public static int translateFrameAspect(int width, int height) {
        return nativeTranslateFrameAspect(width, height);
    }

    /**
     * Translate string aspect ratio to integer value, ratio format: "width:height".
     */
    public static int translateFrameAspect(String ratio) {
        // Text with a colon goes to the native parser; any other text is read as a plain integer,
        // so "3" yields 3 and non-numeric text such as "wide" throws NumberFormatException. A null
        // ratio throws NullPointerException at contains().
        return (ratio.contains(":"))
                ? nativeTranslateFrameAspect1(ratio)
                : Integer.valueOf(ratio).intValue();
    }

    /**
     * Translate integer aspect ratio to string value.
     */
    public static String translateFrameAspect(int ratio) {
        // Only 1 to 4 are handed to the native call; every other value, including 0 and negatives,
        // becomes its decimal text, so 7 gives "7", which translateFrameAspect(String) reads back
        // as 7.
        return (ratio >= 1 && ratio <= 4)
                ? nativeTranslateFrameAspect2(ratio)
                : String.valueOf(ratio);
    }

    /**
     * Construct OPUS extradata-0: ID Header
     */
    public static ByteBuffer opusCsd0(int sampleRate, int numberOfChannels) {
        // A direct 64-byte buffer is allocated for the native call to write the header into; the
        // int the native call returns is not passed on, and the buffer is returned as that call
        // left it.
        ByteBuffer csd0 = ByteBuffer.allocateDirect(64);
        nativeOpusCsd0(csd0, sampleRate, numberOfChannels);
        return csd0;
    }

    /**
     * Construct OPUS extradata-1: Comment Header
     */
    public static ByteBuffer opusCsd1() {
        // Same 64-byte direct buffer pattern as opusCsd0, with no parameters for this header.
        ByteBuffer csd1 = ByteBuffer.allocateDirect(64);
        nativeOpusCsd1(csd1);
        return csd1;
    }

    /**
     * Reads capabilities as a JSON object keyed by the codec's string name and takes its
     * "max-size" entry, written as "<width>x<height>", for example "1920x1080". A missing codec
     * object or entry throws JSONException. An empty max-size, or one without an x, leaves ami
     * unchanged. ami is modified in place and also returned.
     */
    public static MediaInfo preferVideoSize(MediaInfo ami, String capabilities, boolean matchVertical)
            throws JSONException {
        try {
            final String kMaxSize = "max-size";
            JSONObject jo = new JSONObject(capabilities);
            String codec = AcsCore.nativeCodecString(ami.codec);
            String sz = jo.getJSONObject(codec).getString(kMaxSize);
            if (!TextUtils.isEmpty(sz) && sz.contains("x")) {
                String[] szx = sz.split("x");
                int width = Integer.valueOf(szx[0]);
                int height = Integer.valueOf(szx[1]);

                // When codec 32 is limited below 360 on either side, ami is switched to codec 31
                // with profile 2 and the whole check runs again against that codec's entry; the
                // recursion ends because the codec is no longer 32.
                if (ami.codec == 32 && (width < 360 || height < 360)) {
                    Log.info("MediaInfo", "decoderCapabilitiesLimited: max-size=" + sz + ", use H264 instead!");
                    ami.codec = 31;
                    ami.profile = 2;
                    return MediaInfo.preferVideoSize(ami, capabilities, matchVertical);
                }

                Point dispSize = IWindowManager.getBaseDisplaySize();
                Point phy;
                // matchVertical only chooses which native variant proposes the first candidate
                // size from the display and the requested frame size.
                if (matchVertical) {
                    phy = MediaInfo.acquireFrameByPhysical0(dispSize.x, dispSize.y, ami.width, ami.height);
                } else {
                    phy = MediaInfo.acquireFrameByPhysical1(dispSize.x, dispSize.y, ami.width, ami.height);
                }

                // Sides are compared by length, not by position, so a portrait candidate 1080x1920
                // fits a max-size of 1920x1080: 1920 <= 1920 and 1080 <= 1080.
                if (Math.max(phy.x, phy.y) <= Math.max(width, height)
                        && Math.min(phy.x, phy.y) <= Math.min(width, height)) {
                    ami.width = phy.x;
                    ami.height = phy.y;
                } else {
                    // Fit the frame into the decoder's maximum size instead.
                    final Point size = MediaInfo.acquireFrameByPhysical1(dispSize.x, dispSize.y, width, height);
                    // The fallback always uses the variant-1 native call with the decoder maximum
                    // as the frame size, whatever matchVertical was; a candidate of 1440x3120
                    // against 1920x1080 comes here because 3120 > 1920. src keeps the old size
                    // only for the log line.
                    final Point src = new Point(ami.width, ami.height);

                    ami.width = size.x;
                    ami.height = size.y;

                    Log.info("MediaInfo", "decoderCapabilitiesLimited: (%d:%d,%d), (%s:%d,%d), display:%dx%d, (%d,%d) --> (%d,%d)",
                            ami.codec, src.x, src.y, codec, width, height, dispSize.x, dispSize.y,
                            phy.x, phy.y, ami.width, ami.height);
                }
            }
            return ami;
        } catch (Exception e) {
            // The catch covers unchecked exceptions too, so a NumberFormatException from a
            // non-numeric max-size side is logged and still propagates.
            Log.info("MediaInfo", e.toString());
            throw e;
        }
    }

    /**
     * Rewrites width and height to the variant-0 size for the base display, with no decoder limit
     * applied.
     */
    public static MediaInfo preferVideoSize0(MediaInfo ami) {
        Point dispSize = IWindowManager.getBaseDisplaySize();
        final Point size = MediaInfo.acquireFrameByPhysical0(dispSize.x, dispSize.y, ami.width, ami.height);
        ami.width = size.x;
        ami.height = size.y;
        return ami;
    }

    /**
     * Variant-1 counterpart of preferVideoSize0, also applied without any decoder limit.
     */
    public static MediaInfo preferVideoSize1(MediaInfo ami) {
        Point dispSize = IWindowManager.getBaseDisplaySize();
        final Point size = MediaInfo.acquireFrameByPhysical1(dispSize.x, dispSize.y, ami.width, ami.height);
        ami.width = size.x;
        ami.height = size.y;
        return ami;
    }

    /**
     * Copies codec, profile and bitrate in every case and then only the group chosen by type; the
     * plane fields, qmax and preset are never copied. It fills and returns this receiver rather
     * than creating a new object.
     */
    public MediaInfo clone(int type, MediaInfo mi) {
        this.codec = mi.codec;
        this.profile = mi.profile;
        this.bitrate = mi.bitrate;
        if (type == 1) {
            this.sampleRate = mi.sampleRate;
            this.channels = mi.channels;
            this.samples = mi.samples;
            this.bitsPerSample = mi.bitsPerSample;
        } else if (type == 2) {
            this.width = mi.width;
            this.height = mi.height;
            this.fps = mi.fps;
            this.iframeInterval = mi.iframeInterval;
            this.orientation = mi.orientation;
            this.frameOrientation = mi.frameOrientation;
        }
        return this;
    }

    /**
     * Each key's default is the field's current value, so absent keys leave fields unchanged and a
     * bundle written by to() can be layered over existing settings.
     */
    public MediaInfo from(int type, Bundle bundle) {
        this.codec = bundle.getInt("codec", this.codec);
        this.profile = bundle.getInt("profile", this.profile);
        this.bitrate = bundle.getInt("bitrate", this.bitrate);
        if (type == 1) {
            this.sampleRate = bundle.getInt("sampleRate", this.sampleRate);
            this.channels = bundle.getInt("channels", this.channels);
            this.samples = bundle.getInt("samples", this.samples);
            this.bitsPerSample = bundle.getInt("bitsPerSample", this.bitsPerSample);
        } else if (type == 2) {
            this.width = bundle.getInt("width", this.width);
            this.height = bundle.getInt("height", this.height);
            this.fps = bundle.getInt("fps", this.fps);
            this.iframeInterval = bundle.getInt("iframeInterval", this.iframeInterval);
            this.orientation = bundle.getInt("orientation", this.orientation);
            this.frameOrientation = bundle.getInt("frameOrientation", this.frameOrientation);
        }
        return this;
    }

    /**
     * optInt likewise keeps the current value for absent keys; it also accepts numbers stored as
     * text, so "30" sets 30, while a non-numeric value falls back to the current value instead of
     * throwing.
     */
    public MediaInfo from(int type, JSONObject jparam) {
        this.codec = jparam.optInt("codec", this.codec);
        this.profile = jparam.optInt("profile", this.profile);
        this.bitrate = jparam.optInt("bitrate", this.bitrate);
        if (type == 1) {
            this.sampleRate = jparam.optInt("sampleRate", this.sampleRate);
            this.channels = jparam.optInt("channels", this.channels);
            this.samples = jparam.optInt("samples", this.samples);
            this.bitsPerSample = jparam.optInt("bitsPerSample", this.bitsPerSample);
        } else if (type == 2) {
            this.width = jparam.optInt("width", this.width);
            this.height = jparam.optInt("height", this.height);
            this.fps = jparam.optInt("fps", this.fps);
            this.iframeInterval = jparam.optInt("iframeInterval", this.iframeInterval);
            this.orientation = jparam.optInt("orientation", this.orientation);
            this.frameOrientation = jparam.optInt("frameOrientation", this.frameOrientation);
        }
        return this;
    }

    /**
     * Parses the layout written by toString(type): 7 comma-separated integers for type 1, 9 for
     * type 2, with fps before width and height. A wrong count throws RuntimeException before any
     * field changes; split drops trailing empty parts, so "1,2,3,4,5,6," has 6 parts and is
     * rejected. A bad number throws NumberFormatException after earlier fields are already set,
     * and other types change nothing.
     */
    public MediaInfo fromString(int type, String key) {
        if (type == 1) {
            String[] seg = key.split(",");
            if (seg == null || seg.length != 7) {
                throw new RuntimeException("Invalid params");
            }
            this.codec = Integer.valueOf(seg[0]);
            this.profile = Integer.valueOf(seg[1]);
            this.bitrate = Integer.valueOf(seg[2]);
            this.sampleRate = Integer.valueOf(seg[3]);
            this.channels = Integer.valueOf(seg[4]);
            this.samples = Integer.valueOf(seg[5]);
            this.bitsPerSample = Integer.valueOf(seg[6]);
        } else if (type == 2) {
            String[] seg = key.split(",");
            if (seg == null || seg.length != 9) {
                throw new RuntimeException("Invalid params");
            }
            this.codec = Integer.valueOf(seg[0]);
            this.profile = Integer.valueOf(seg[1]);
            this.bitrate = Integer.valueOf(seg[2]);
            this.fps = Integer.valueOf(seg[3]);
            this.width = Integer.valueOf(seg[4]);
            this.height = Integer.valueOf(seg[5]);
            this.iframeInterval = Integer.valueOf(seg[6]);
            this.orientation = Integer.valueOf(seg[7]);
            this.frameOrientation = Integer.valueOf(seg[8]);
        }
        return this;
    }

    /**
     * Writes only values above zero, so an unset field is absent rather than stored as 0 or -1;
     * since from() keeps current values for absent keys, a round trip through to() and from()
     * never clears a field.
     */
    public Bundle to(int type, Bundle bundle) {
        if (codec > 0) {
            bundle.putInt("codec", codec);
        }
        if (profile > 0) {
            bundle.putInt("profile", profile);
        }
        if (bitrate > 0) {
            bundle.putInt("bitrate", bitrate);
        }
        if (type == 1) {
            if (sampleRate > 0) {
                bundle.putInt("sampleRate", sampleRate);
            }
            if (channels > 0) {
                bundle.putInt("channels", channels);
            }
            if (samples > 0) {
                bundle.putInt("samples", samples);
            }
            if (bitsPerSample > 0) {
                bundle.putInt("bitsPerSample", bitsPerSample);
            }
        } else if (type == 2) {
            if (fps > 0) {
                bundle.putInt("fps", fps);
            }
            if (width > 0) {
                bundle.putInt("width", width);
            }
            if (height > 0) {
                bundle.putInt("height", height);
            }
            if (iframeInterval > 0) {
                bundle.putInt("iframeInterval", iframeInterval);
            }
            if (orientation >= 0) {
                bundle.putInt("orientation", orientation);
            }
            if (frameOrientation >= 0) {
                bundle.putInt("frameOrientation", frameOrientation);
            }
        }
        return bundle;
    }

    /**
     * Same selection rules as the Bundle form, writing into and returning the given object.
     */
    public JSONObject to(int type, JSONObject jparam) throws JSONException {
        if (codec > 0) {
            jparam.put("codec", codec);
        }
        if (profile > 0) {
            jparam.put("profile", profile);
        }
        if (bitrate > 0) {
            jparam.put("bitrate", bitrate);
        }
        if (type == 1) {
            if (sampleRate > 0) {
                jparam.put("sampleRate", sampleRate);
            }
            if (channels > 0) {
                jparam.put("channels", channels);
            }
            if (samples > 0) {
                jparam.put("samples", samples);
            }
            if (bitsPerSample > 0) {
                jparam.put("bitsPerSample", bitsPerSample);
            }
        } else if (type == 2) {
            if (fps > 0) {
                jparam.put("fps", fps);
            }
            if (width > 0) {
                jparam.put("width", width);
            }
            if (height > 0) {
                jparam.put("height", height);
            }
            if (iframeInterval > 0) {
                jparam.put("iframeInterval", iframeInterval);
            }
            if (orientation >= 0) {
                jparam.put("orientation", orientation);
            }
            if (frameOrientation >= 0) {
                jparam.put("frameOrientation", frameOrientation);
            }
        }
        return jparam;
    }

    /**
     * frameOrientation 1 or 2 decides the shape, and screenOrientation is used only when
     * frameOrientation is neither; 1 puts the shorter side in width, 2 the longer. For 1920x1080
     * with frameOrientation 1 the result is 1080x1920; with both at other values, such as -1, the
     * size is left as is.
     */
    public MediaInfo matchOrientation(int screenOrientation) {
        final int width = this.width;
        final int height = this.height;
        if (this.frameOrientation == 1) {
            this.width = Math.min(width, height);
            this.height = Math.max(width, height);
        } else if (this.frameOrientation == 2) {
            this.width = Math.max(width, height);
            this.height = Math.min(width, height);
        } else {
            if (screenOrientation == 1) {
                this.width = Math.min(width, height);
                this.height = Math.max(width, height);
            } else if (screenOrientation == 2) {
                this.width = Math.max(width, height);
                this.height = Math.min(width, height);
            }
        }
        return this;
    }

    /**
     * Output order matches fromString(type), so fromString(type, toString(type)) restores the same
     * fields; other types fall back to Object.toString().
     */
    public String toString(int type) {
        if (type == 1) {
            return String.format("%d,%d,%d,%d,%d,%d,%d",
                    codec, profile, bitrate,
                    sampleRate, channels, samples, bitsPerSample);
        } else if (type == 2) {
            return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d",
                    codec, profile, bitrate,
                    fps, width, height, iframeInterval, orientation, frameOrientation);
        }
        return toString();
    }

    /**
     * Reports a change only in the fields compared here: for type 1 codec, sampleRate and
     * channels, for type 2 codec, size and both orientations. Profile, bitrate, fps and the rest
     * are ignored, so a bitrate-only change gives false, and any other type always gives true.
     */
    public boolean diff(int type, MediaInfo mi) {
        if (type == 1) {
            return (mi.codec != this.codec
                    || mi.sampleRate != this.sampleRate
                    || mi.channels != this.channels);
        } else if (type == 2) {
            return (mi.codec != this.codec
                    || mi.width != this.width
                    || mi.height != this.height
                    || mi.orientation != this.orientation
                    || mi.frameOrientation != this.frameOrientation);
        }
        return true;
    }

    /**
     * Restores every field to its declared starting value, including the -1 markers, and returns
     * this for chaining.
     */
    public MediaInfo reset() {
        this.bitrate = 0;
        this.codec = 0;
        this.profile = -1;
        this.sampleRate = 0;
        this.channels = 0;
        this.samples = 0;
        this.bitsPerSample = 0;
        this.iframeInterval = 0;
        this.fps = 0;
        this.height = 0;
        this.width = 0;
        this.planeSize = 0;
        this.planeHeight = 0;
        this.planeWidth = 0;
        this.frameOrientation = -1;
        this.orientation = -1;
        this.preset = -1;
        this.qmax = -1;
        return this;
    }
}
