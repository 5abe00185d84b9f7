/*
 * Maps FourCC codes to Android ImageFormat and MediaCodec colour-format constants and back. It
 * also converts a frame to a requested format, size and orientation by way of I420. convert first
 * brings the frame to I420, rotates it when input and output orientations differ, scales it when
 * the sizes still differ, and then writes the target format into the caller's buffer. setInput and
 * setOutput must be called first. The scratch buffers are kept in unsynchronized fields and reused
 * across calls.
 */
package com.cylara.acsdk.libyuv;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class YUVHelper {

    /**
     * Only YV12 and NV21 have a mapping; I420, NV12 and any other code throw a RuntimeException.
     */
    public static int yuvFormatToImageFormat(int yuvFormat) {
        if (yuvFormat == LibYUV.FOURCC_YV12) {
            return ImageFormat.YV12;
        } else if (yuvFormat == LibYUV.FOURCC_NV21) {
            return ImageFormat.NV21;
        } else {
            throw new RuntimeException("Not match any format");
        }
    }

    public static int imageFormatToYuvFormat(int imageFormat) {
        if (imageFormat == ImageFormat.YV12) {
            return LibYUV.FOURCC_YV12;
        } else if (imageFormat == ImageFormat.NV21) {
            return LibYUV.FOURCC_NV21;
        } else {
            throw new RuntimeException("Not match any format");
        }
    }

    /**
     * Only I420 (planar) and NV12 (semi-planar) map to codec colour formats; NV21, YV12 and
     * anything else throw.
     */
    public static int yuvFormatToColorFormat(int yuvFormat) {
        if (yuvFormat == LibYUV.FOURCC_I420) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else if (yuvFormat == LibYUV.FOURCC_NV12) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        } else {
            throw new RuntimeException("Not match any format");
        }
    }

    public static int colorFormatToYuvFormat(int colorFormat) {
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            return LibYUV.FOURCC_NV12;
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            return LibYUV.FOURCC_I420;
        } else {
            throw new RuntimeException("Not match any format");
        }
    }


    /**
     * Scratch frames for the input after conversion to I420, for the rotated frame and for the
     * scaled frame. Each is created on first need and then reused.
     */
    private ByteBuffer convertedBuffer;
    private ByteBuffer rotatedBuffer;
    private ByteBuffer scaledBuffer;

    private int inputFormat;
    private int outputFormat;
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;

    /**
     * On first use, allocates the larger of the input and output frame sizes. For example,
     * 1280x720 in and 640x360 out gives max(1382400, 345600) = 1382400 bytes. An existing buffer
     * is only cleared, so it keeps the capacity it was created with even if the dimensions later
     * grow.
     */
    private ByteBuffer ensureBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            int size = Math.max(LibYUV.yuvLength(inputWidth, inputHeight),
                    LibYUV.yuvLength(outputWidth, outputHeight));
            buffer = ByteBuffer.allocateDirect(size);
        }
        return (ByteBuffer) ((Buffer) buffer).clear();
    }

    public void setInput(int format, int width, int height) {
        inputFormat = format;
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutput(int format, int width, int height) {
        outputFormat = format;
        outputWidth = width;
        outputHeight = height;
    }

    public ByteBuffer convert(ByteBuffer yuv, ByteBuffer output) {
        return convert(yuv, output, 90);
    }

    public ByteBuffer convert(ByteBuffer yuv, ByteBuffer output, int angle) {
        ByteBuffer i420 = convertToI420(yuv, inputFormat, inputWidth, inputHeight);
        int srcWidth = inputWidth;
        int srcHeight = inputHeight;
        // Rotation happens only when one side is strictly landscape and the other strictly
        // portrait, so a square frame never rotates. For example, 1280x720 in and 360x640 out
        // rotates to 720x1280 and then scales to 360x640.
        if ((srcWidth > srcHeight && outputWidth < outputHeight)
                || (srcWidth < srcHeight && outputWidth > outputHeight)) {
            rotatedBuffer = ensureBuffer(rotatedBuffer);
            LibYUV.I420Rotate(i420, srcWidth, srcHeight, 0, rotatedBuffer, srcHeight, srcWidth, 0, angle);
            i420 = rotatedBuffer;
            srcWidth = inputHeight;
            srcHeight = inputWidth;
        }
        // Compared against the dimensions after any rotation, so a rotation that already matches
        // the output skips scaling.
        if (srcWidth != outputWidth || srcHeight != outputHeight) {
            scaledBuffer = ensureBuffer(scaledBuffer);
            LibYUV.I420Scale(i420, srcWidth, srcHeight, scaledBuffer, outputWidth, outputHeight);
            i420 = scaledBuffer;
            srcWidth = outputWidth;
            srcHeight = outputHeight;
        }
        return convertFromI420(i420, output, outputFormat, srcWidth, srcHeight);
    }

    /**
     * For I420 or any unlisted code, the caller's buffer is used directly with no copy. In every
     * case this changes the position and limit of the caller's yuv buffer.
     */
    private ByteBuffer convertToI420(ByteBuffer yuv, int format, int width, int height) {
        ByteBuffer i420 = yuv;
        long length = LibYUV.yuvLength(width, height);

        if (format == LibYUV.FOURCC_YV12) {
            i420 = ensureBuffer(convertedBuffer);
            convertedBuffer = i420;
            // YV12 stores V before U, so the chroma planes are copied in swapped order
            int ySize = width * height;
            int cSize = ySize >> 2;
            // For 4x4: ySize 16, cSize 4, uOffset 20, so bytes 0-15, then 20-23, then 16-19 are
            // appended. The quarter-size chroma assumes even width and height.
            int uOffset = ySize + cSize;
            ((Buffer) yuv).limit(ySize).position(0);
            i420.put(yuv);
            ((Buffer) yuv).limit(uOffset + cSize).position(uOffset);
            i420.put(yuv);
            ((Buffer) yuv).limit(uOffset).position(ySize);
            i420.put(yuv);
        } else if (format == LibYUV.FOURCC_NV21) {
            i420 = ensureBuffer(convertedBuffer);
            convertedBuffer = i420;
            LibYUV.NV21ToI420(yuv, i420, width, height);
        } else if (format == LibYUV.FOURCC_NV12) {
            i420 = ensureBuffer(convertedBuffer);
            convertedBuffer = i420;
            LibYUV.NV12ToI420(yuv, i420, width, height);
        }

        ((Buffer) yuv).limit((int) length).position(0);
        return (ByteBuffer) ((Buffer) i420).limit((int) length).position(0);
    }

    /**
     * Writes into the caller's output buffer and returns that same object. Planar targets are
     * copied with put() and semi-planar targets go through the native converters.
     */
    private static ByteBuffer convertFromI420(ByteBuffer i420, ByteBuffer yuv, int format,
                                              int width, int height) {
        long length = LibYUV.yuvLength(width, height);
        ((Buffer) yuv).clear();

        if (format == LibYUV.FOURCC_I420) {
            ((Buffer) i420).limit((int) length).position(0);
            yuv.put(i420);
        } else if (format == LibYUV.FOURCC_YV12) {
            int ySize = width * height;
            int cSize = ySize >> 2;
            int uOffset = ySize + cSize;
            ((Buffer) i420).limit(ySize).position(0);
            yuv.put(i420);
            ((Buffer) i420).limit(uOffset + cSize).position(uOffset);
            // Copies the third I420 plane (V) into the second slot, so the output reads Y, V, U.
            yuv.put(i420);
            ((Buffer) i420).limit(uOffset).position(ySize);
            yuv.put(i420);
        } else if (format == LibYUV.FOURCC_NV21) {
            LibYUV.I420ToNV21(i420, yuv, width, height);
        } else if (format == LibYUV.FOURCC_NV12) {
            LibYUV.I420ToNV12(i420, yuv, width, height);
        }
        
        ((Buffer) i420).limit((int) length).position(0);
        // A format that is not listed writes nothing but still returns the output limited to the
        // frame length. Both buffers are left at position 0.
        return (ByteBuffer) ((Buffer) yuv).limit((int) length).position(0);
    }

}
