/*
 * Gives Java access to native routines that convert YUV and RGB pixel data, rotate frames and
 * scale frames held in ByteBuffers, plus pure-Java helpers for FourCC codes and frame sizes. Each
 * native converter takes an explicit byte offset into its source and its destination. Most have a
 * static overload that delegates with both offsets set to zero. The rotate shortcuts also fill in
 * the destination dimensions for the angle, so callers only have to size the destination buffer.
 */
package com.cylara.acsdk.libyuv;

import java.nio.ByteBuffer;

public final class LibYUV {

    public static native int version();

    /**
     * These codes come from a method call, so they are not compile-time constants and cannot be
     * used as switch case labels, which is why fourcc() compares them with an if-chain.
     */
    public static final int FOURCC_I420 = makeFourcc('I', '4', '2', '0');
    public static final int FOURCC_NV21 = makeFourcc('N', 'V', '2', '1');
    public static final int FOURCC_NV12 = makeFourcc('N', 'V', '1', '2');
    public static final int FOURCC_YV12 = makeFourcc('Y', 'V', '1', '2');

    private static native void nativeClassInit();

    /**
     * Puts a in bits 0-7, b in 8-15, c in 16-23 and d in 24-31. For example, 'I','4','2','0'
     * (0x49, 0x34, 0x32, 0x30) gives 0x30323449. A char above 0xFF would spill into the
     * neighbouring byte.
     */
    private static int makeFourcc(char a, char b, char c, char d) {
        return (((int) a) | (((int) b) << 8) | (((int) c) << 16) | (((int) d) << 24));
    }
    /**
     * Any value other than the four known codes, zero included, yields "UNKNOWN".
     */
    public static String fourcc(int value) {
        if (value == FOURCC_I420) {
            return "I420";
        } else if (value == FOURCC_NV21) {
            return "NV21";
        } else if (value == FOURCC_NV12) {
            return "NV12";
        } else if (value == FOURCC_YV12) {
            return "YV12";
        } else {
            return "UNKNOWN";
        }
    }
    /**
     * The mask trick is correct only when alignment is a power of two. For example, roundup(17,
     * 16) uses mask 15, so (17 + 15) & ~15 = 32, while an already aligned 32 stays 32. An
     * alignment of 0 gives mask -1 and always returns 0.
     */
    public static int roundup(int size, int alignment) {
        int mask = alignment - 1;
        return (size + mask) & ~mask;
    }

    /**
     * Size of an 8-bit 4:2:0 frame: one full-size luma plane plus two quarter-size chroma planes,
     * or 1.5 bytes per pixel. For example, 640x480 gives 921600 >> 1 = 460800. The product is
     * computed in int and the shift truncates, so 3x3 gives 27 >> 1 = 13.
     */
    public static int yuvLength(int width, int height) {
        return (width * height * 3) >> 1;
    }

    /**
     * There is no destination parameter, so the only buffer this conversion can write to is the
     * one it is given, starting at offset.
     */
    public static native void NV12ToNV21(ByteBuffer nv12, int offset, int width, int height);

    /**
     * Each native converter reads a width x height frame from the source starting at offset and
     * writes to the destination starting at its own offset. The zero-offset overloads below return
     * its int result unchanged.
     */
    public static native int NV21ToI420(ByteBuffer nv21, int offset,  ByteBuffer i420, int i420Offset,
                               int width, int height);

    public static native int NV21ToRGB24(ByteBuffer nv21, int offset, ByteBuffer rgb24, int rgb24Offset,
                                int width, int height);

    public static native int NV12ToI420(ByteBuffer nv12, int offset, ByteBuffer i420, int i420Offset,
                               int width, int height);

    public static native int NV12ToRGB24(ByteBuffer nv12, int offset, ByteBuffer rgb24, int rgb24Offset,
                                int width, int height);

    public static native int I420ToARGB(ByteBuffer i420, int offset, ByteBuffer argb, int argbOffset,
                               int width, int height);

    public static native int RGB24ToI420(ByteBuffer rgb24, int offset, ByteBuffer i420, int i420Offset,
                                int width, int height);

    /**
     * The destination dimensions are passed explicitly. For 90 and 270 degrees they must be
     * swapped (height, width); for 180 they stay the same, as the wrappers below show.
     */
    public static native int I420Rotate(ByteBuffer i420, int width, int height, int offset,
                               ByteBuffer rotatedBuffer, int rotatedWidth, int rotatedHeight,
                               int rotatedOffset, int angle);

    /**
     * Quarter turn with zero offsets. For example, a 640x480 frame comes out 480 wide and 640
     * tall, with the same yuvLength as the source.
     */
    public static int I420Rotate90(ByteBuffer i420, ByteBuffer rotatedBuffer, int width, int height) {
        return LibYUV.I420Rotate(i420, width, height, 0, rotatedBuffer, height, width, 0, 90);
    }

    public static int I420Rotate270(ByteBuffer i420, ByteBuffer rotatedBuffer, int width, int height) {
        return LibYUV.I420Rotate(i420, width, height, 0, rotatedBuffer, height, width, 0, 270);
    }

    /**
     * A half turn keeps width and height, so the destination is described with the source
     * dimensions.
     */
    public static int I420Rotate180(ByteBuffer i420, ByteBuffer rotatedBuffer, int width, int height) {
        return LibYUV.I420Rotate(i420, width, height, 0, rotatedBuffer, width, height, 0, 180);
    }

    public static native int I420Scale(ByteBuffer i420, int width, int height, int offset,
            ByteBuffer scaledBuffer, int scaledWidth, int scaledHeight, int scaledOffset);

    /**
     * Source and destination sizes are independent here, so the destination must be sized for
     * scaledWidth x scaledHeight, not for the source.
     */
    public static int I420Scale(ByteBuffer i420, int width, int height,
                        ByteBuffer scaledBuffer, int scaledWidth, int scaledHeight) {
        return LibYUV.I420Scale(i420, width, height, 0, scaledBuffer, scaledWidth, scaledHeight, 0);
    }

    public static native int NV12Scale(ByteBuffer nv12, int width, int height, int offset,
            ByteBuffer scaledBuffer, int scaledWidth, int scaledHeight, int scaledOffset);

    public static int NV12Scale(ByteBuffer i420, int width, int height,
                                ByteBuffer scaledBuffer, int scaledWidth, int scaledHeight) {
        return LibYUV.NV12Scale(i420, width, height, 0, scaledBuffer, scaledWidth, scaledHeight, 0);
	}

	public static native int I420ToNV12(ByteBuffer i420Buffer, int offset, ByteBuffer nv12Buffer,
			int nv12Offset, int width, int height);

	public static native int I420ToNV21(ByteBuffer i420Buffer, int offset, ByteBuffer nv21Buffer,
			int nv21Offset, int width, int height);

	public static native int ABGRToNV12(ByteBuffer abgrBuffer, int offset, ByteBuffer nv12Buffer,
			int nv12Offset, int width, int height);

	public static native int ABGRToNV21(ByteBuffer abgrBuffer, int offset, ByteBuffer nv21Buffer,
			int nv21Offset, int width, int height);

	public static native int I420ToABGR(ByteBuffer i420Buffer, int offset, ByteBuffer abgrBuffer, int abgrOffset, int width, int height);

	public static native int I420ToRGB24(ByteBuffer i420Buffer, int offset, ByteBuffer rgb24Buffer, int rgb24Offset, int width, int height);

	public static native int ABGRToI420(ByteBuffer abgrBuffer, int offset, ByteBuffer i420Buffer, int i420Offset, int width, int height);

	/**
	 * This overload and the ones after it fix both offsets at 0, so each frame must start at index
	 * 0 of its buffer.
	 */
	public static int ABGRToI420(ByteBuffer argbBuffer, ByteBuffer i420Buffer, int width, int height) {
		return ABGRToI420(argbBuffer, 0, i420Buffer, 0, width, height);
	}

	public static int ABGRToNV12(ByteBuffer abgrBuffer, ByteBuffer nv12Buffer, int width, int height) {
		return ABGRToNV12(abgrBuffer, 0, nv12Buffer, 0, width, height);
	}
	public static int ABGRToNV21(ByteBuffer abgrBuffer, ByteBuffer nv21Buffer, int width, int height) {
		return ABGRToNV21(abgrBuffer, 0, nv21Buffer, 0, width, height);
	}

	public static int I420ToARGB(ByteBuffer i420Buffer, ByteBuffer argbBuffer, int width, int height) {
		return I420ToARGB(i420Buffer, 0, argbBuffer, 0, width, height);
	}

	public static int I420ToABGR(ByteBuffer i420Buffer, ByteBuffer abgrBuffer, int width, int height) {
		return I420ToABGR(i420Buffer, 0, abgrBuffer, 0, width, height);
	}

	public static int I420ToRGB24(ByteBuffer i420Buffer, ByteBuffer rgb24Buffer, int width, int height) {
		return I420ToRGB24(i420Buffer, 0, rgb24Buffer, 0, width, height);
	}

	public static int RGB24ToI420(ByteBuffer rgba24Buffer, ByteBuffer i420Buffer, int width, int height) {
		return RGB24ToI420(rgba24Buffer, 0, i420Buffer, 0, width, height);
	}

	public static int NV21ToI420(ByteBuffer nv21Buffer, ByteBuffer i420Buffer, int width, int height) {
		return NV21ToI420(nv21Buffer, 0, i420Buffer, 0, width, height);
	}
	public static int NV12ToI420(ByteBuffer nv12Buffer, ByteBuffer i420Buffer, int width, int height) {
		return NV12ToI420(nv12Buffer, 0, i420Buffer, 0, width, height);
	}

	public static int NV21ToRGB24(ByteBuffer nv21Buffer, ByteBuffer rgb24Buffer, int width, int height) {
		return NV21ToRGB24(nv21Buffer, 0, rgb24Buffer, 0, width, height);
	}
	public static int NV12ToRGB24(ByteBuffer nv12Buffer, ByteBuffer rgb24Buffer, int width, int height) {
		return NV12ToRGB24(nv12Buffer, 0, rgb24Buffer, 0, width, height);
	}
	public static int I420ToNV12(ByteBuffer i420Buffer, ByteBuffer nv12Buffer, int width, int height) {
		return I420ToNV12(i420Buffer, 0, nv12Buffer, 0, width, height);
	}
	public static int I420ToNV21(ByteBuffer i420Buffer, ByteBuffer nv21Buffer, int width, int height) {
		return I420ToNV21(i420Buffer, 0, nv21Buffer, 0, width, height);
	}

	/**
	 * These four-argument forms are resolved by arity to the six-argument native declarations at
	 * the end of the class.
	 */
	public static int RGBAToI420(ByteBuffer rgbaBuffer, ByteBuffer i420Buffer, int width, int height) {
		return RGBAToI420(rgbaBuffer, 0, i420Buffer, 0, width, height);
    }

    public static int BGRAToI420(ByteBuffer bgraBuffer, ByteBuffer i420Buffer, int width, int height) {
        return BGRAToI420(bgraBuffer, 0, i420Buffer, 0, width, height);
    }

    public static int ARGBToI420(ByteBuffer argbBuffer, ByteBuffer i420Buffer, int width, int height) {
        return ARGBToI420(argbBuffer, 0, i420Buffer, 0, width, height);
    }
    
    public static int ARGBToNV12(ByteBuffer argbBuffer, ByteBuffer nv12Buffer, int width, int height) {
        return ARGBToNV12(argbBuffer, 0, nv12Buffer, 0, width, height);
    }
    
    public static int ARGBToNV21(ByteBuffer argbBuffer, ByteBuffer nv21Buffer, int width, int height) {
        return ARGBToNV21(argbBuffer, 0, nv21Buffer, 0, width, height);
    }
    
    public static native int RGBAToI420(ByteBuffer rgbaBuffer, int offset, ByteBuffer i420Buffer, int i420Offset, int width, int height);

    public static native int BGRAToI420(ByteBuffer rgbaBuffer, int offset, ByteBuffer i420Buffer, int i420Offset, int width, int height);

    public static native int ARGBToI420(ByteBuffer rgbaBuffer, int offset, ByteBuffer i420Buffer, int i420Offset, int width, int height);
    
    public static native int ARGBToNV12(ByteBuffer rgbaBuffer, int offset, ByteBuffer nv12Buffer, int i420Offset, int width, int height);
        
    public static native int ARGBToNV21(ByteBuffer rgbaBuffer, int offset, ByteBuffer nv21Buffer, int i420Offset, int width, int height);
}
