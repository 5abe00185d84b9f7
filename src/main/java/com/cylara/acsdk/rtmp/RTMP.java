/*
 * Wraps a native RTMP connection to one URL: open connects, isReadable and read pull packets,
 * write sends them, and negative native results become a false or null return or an IOException.
 * Two bitmasks, cleared by every open, record per packet type whether a config frame and then a
 * key frame have been sent. write uses them to drop audio and video sent before their config, and
 * video non-key frames sent before a key frame. Packet carries header fields and a body between
 * Java and the native calls, and classInit sets up native bindings for Chunk, Packet and RTMP in
 * that order.
 */
package com.cylara.acsdk.rtmp;

import com.cylara.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class RTMP {
	public static boolean DEBUG = false;

	private static final String TAG = "RTMP";

	public static final int RTMP_PACKET_SIZE_LARGE    = 0;
	public static final int RTMP_PACKET_SIZE_MEDIUM   = 1;
	public static final int RTMP_PACKET_SIZE_SMALL    = 2;
	public static final int RTMP_PACKET_SIZE_MINIMUM  = 3;

	public static final int RTMP_PACKET_TYPE_CHUNK_SIZE         = 0x01;
	public static final int RTMP_PACKET_TYPE_BYTES_READ_REPORT  = 0x03;
	public static final int RTMP_PACKET_TYPE_CONTROL            = 0x04;
	public static final int RTMP_PACKET_TYPE_SERVER_BW          = 0x05;
	public static final int RTMP_PACKET_TYPE_CLIENT_BW          = 0x06;
	public static final int RTMP_PACKET_TYPE_AUDIO              = 0x08;
	public static final int RTMP_PACKET_TYPE_VIDEO              = 0x09;
	public static final int RTMP_PACKET_TYPE_FLEX_STREAM_SEND   = 0x0F;
	public static final int RTMP_PACKET_TYPE_FLEX_SHARED_OBJECT = 0x10;
	public static final int RTMP_PACKET_TYPE_FLEX_MESSAGE       = 0x11;
	public static final int RTMP_PACKET_TYPE_INFO               = 0x12;
	public static final int RTMP_PACKET_TYPE_INVOKE             = 0x14;
	public static final int RTMP_PACKET_TYPE_SHARED_OBJECT      = 0x13;
	public static final int RTMP_PACKET_TYPE_FLASH_VIDEO        = 0x16;

	/**
	 * Native status codes: isReadable treats only RTMP_SOCK_TIMEOUT as a plain timeout, while read
	 * and write throw only on RTMP_SOCK_ERROR and RTMP_SOCK_DROPLINE.
	 */
	public static final int RTMP_SOCK_ERROR     = -10000;
	public static final int RTMP_SOCK_TIMEOUT   = -20000;
	public static final int RTMP_SOCK_DROPLINE  = -30000;

	/**
	 * Tests bit number index of flags, so packet types 0x08 and 0x09 map to bits 8 and 9.
	 */
	private static boolean isFlagSet(int flags, byte index) {
		final int mask = 1 << index;
		return 0 != (flags & mask);
	}
	private static int setFlag(int flags, byte index) {
		return flags | (1 << index);
	}

	/**
	 * Bit n is set once a config frame of packet type n has been accepted for sending;
	 * keyFrameFlags likewise records key frames sent after that config.
	 */
	private int configFlags;
	private int keyFrameFlags;
	public final String mUrl;
    private final long mNativeHandle;

	public RTMP(String url) {
		mUrl = url;
        mNativeHandle = nativeAlloc();
	}

	public static void classInit() {
		Chunk.nativeClassInit();
		Packet.nativeClassInit();
		nativeClassInit();
	}

	@Override
	public String toString() {
		return "[" + mUrl + "]";
	}

	public boolean isConnected() {
		return nativeIsConnected();
	}
	/**
	 * @return true if readable, false on timeout
	 * @throws IOException when the connection is lost
     */
	public boolean isReadable(int milliseconds) throws IOException {
		// A positive result means readable, while zero and RTMP_SOCK_TIMEOUT both return false;
		// any other negative code throws, with both connection states in the message.
		int res = nativeIsReadable(milliseconds);
		if (RTMP_SOCK_TIMEOUT == res) {
			return false;
		}
		if (res < 0) {
			throw new IOException(this + "Connection lost. " + res + "," + nativeIsConnected() + "," + nativeIsStreamConnected());
		}
		return res > 0;
	}

	public boolean open(int milliseconds, boolean live) {
		// Clearing both masks makes the first audio or video after each open wait for a fresh
		// config, and video also for a fresh key frame.
		keyFrameFlags = 0;
		configFlags = 0;
        return 1 == nativeConnect(mUrl, milliseconds, live);
	}

	public boolean open(int milliseconds) {
		return open(milliseconds, false);
	}

	public void close() {
		nativeClose();
	}

	/**
	 * @return the packet if one was read, null otherwise
	 * @throws IOException when the connection is lost
     */
	public Packet read(Packet packet) throws IOException {
        int readed;
        // reset clears the header fields and the body but keeps frameType from the previous
        // packet.
        packet.reset();
		readed = nativeReadPacket(packet);
        if (RTMP_SOCK_ERROR == readed || RTMP_SOCK_DROPLINE == readed) {
            throw new IOException(this + "Connection lost. " + readed + "," + nativeIsConnected() + "," + nativeIsStreamConnected());
        }
		// Zero and any negative code other than the two fatal ones, for example a timeout, give
		// null rather than an exception.
		return readed > 0 ? packet : null;
	}

	public boolean write(Packet packet) throws IOException {
		final byte packetType = packet.m_packetType;
		// frameType 3 = config frame
		if (packet.frameType == 3) {
			// A second config of the same type is not sent again and reports success.
			if (isFlagSet(configFlags, packetType)) {
				Log.warn(TAG, this + "already has config(" + packetType + ")");
				return true;
			}
			// The flag is set before sending so the config passes the checks below; it is cleared
			// again when the send does not return 1.
			configFlags = setFlag(configFlags, packetType);
		}
		// frameType 1 = key frame
		else if (packet.frameType == 1 && isFlagSet(configFlags, packetType)) {
			// A key frame counts only once that type's config is recorded; before that, audio and
			// video key frames are dropped by the checks below.
			keyFrameFlags = setFlag(keyFrameFlags, packetType);
		}

		// Packet types other than audio and video skip both gates and go straight to the send.
		if (RTMP_PACKET_TYPE_AUDIO == packetType) {
			if (!isFlagSet(configFlags, packetType)) {
				// not found config,skip audio frames
				Log.warn(TAG, this + "config(" + packetType + ") not found");
				return false;
			}
		}
		else if (RTMP_PACKET_TYPE_VIDEO == packetType) {
			if (!isFlagSet(configFlags, packetType)) {
				// not found config,skip video frames
				Log.warn(TAG, this + "config(" + packetType + ") not found");
				return false;
			}
			// Only frameType 0 waits for a key frame; for example, video of types 0, 3, 0, 1, 0
			// sends the 3, the 1 and the last 0, and drops the first two 0s.
			if (!isFlagSet(keyFrameFlags, packetType)) {
				if (0 == packet.frameType) {
					// not found keyFrame
					Log.warn(TAG, this + "keyFrame(" + packetType + ") not found");
					return false;
				}
			}
		}

        if( DEBUG ) {
            Log.info(TAG, this + "" + packet);
        }
        if( packet.frameType == 3){
            Log.info(TAG, this + "write cfgFrame=" + packet);
        }
        else if( packet.frameType == 1){
            Log.info(TAG, this + "write keyFrame=" + packet);
        }
        int writed = nativeSendPacket(packet);
        if (packet.frameType == 3 && writed != 1) {
            // Undoing the early flag lets the next config of this type be sent instead of being
            // treated as a duplicate.
            configFlags &= ~(1 << packetType);
        }
        if (RTMP_SOCK_ERROR == writed || RTMP_SOCK_DROPLINE == writed) {
            throw new IOException(this + "Connection lost. " + writed + "," + nativeIsConnected() + "," + nativeIsStreamConnected());
        }
        // True only when the native send reports exactly 1; other non-fatal codes give false.
        return writed == 1;
	}
	private static native void nativeClassInit();
	private native int nativeConnect(String url, int millseconds, boolean live);
	private native boolean nativeIsConnected();
	private native boolean nativeIsStreamConnected();
	private native int nativeIsReadable(int millseconds);
	public native int nativeSendMetadata(ByteBuffer body, ByteBuffer nccuid);
	private native void nativeClose();
	private static native long nativeAlloc();
    private native void nativeFree();

    public static native int nativeAvcType(ByteBuffer frame);
    public static native String nativeAuthSign(String handshake);
	private native int nativeReadPacket(Packet packet);
	private native int nativeSendPacket(Packet packet);
	/**
	 * Plain holder of a chunk buffer and its size, plus a fixed 18-byte header array with a
	 * separate count of the header bytes in use.
	 */
	public static class Chunk {
		public ByteBuffer c_chunk;
		public int  c_chunkSize;
		public final byte[] c_header;
		public int  c_headerSize;
		public Chunk() {
			c_header = new byte[18];
		}

		public static native void nativeClassInit();
	}
	public static class Packet {
		public static native void nativeClassInit();
		public Packet() {
		}
		public Packet(int size) {
			nativeAlloc(size);
		}
		public native boolean nativeAlloc(int size);
		public native void nativeFree();

		/**
		 * @see Chunk#c_chunk
		 */
        public Chunk   m_chunk;
		public int     m_nChannel;
		public byte    m_headerType;
		public byte    m_packetType;
		public byte    m_hasAbsTimestamp;
		public long    m_nTimeStamp;		// timestamp
		public int     m_nInfoField2;
		public int     m_nBodySize;
		public int     m_nBytesRead;
		/**
		 * 3 = config frame, 1 = key frame, 0 = other frame
		 */
		public int     frameType;
		/**
		 * This field is final and null on the Java side, so each body path here checks it for null
		 * first.
		 */
		public final ByteBuffer m_body = null;

		/**
		 * Copies every header field from c. When both packets have bodies, it also copies c's
		 * first m_nBodySize bytes into this body, flipped for reading, and restores c's own
		 * position and limit afterward; returns this.
		 */
		public Packet clone(Packet c) {
			frameType = c.frameType;
			m_headerType = c.m_headerType;
			m_packetType = c.m_packetType;
			m_hasAbsTimestamp = c.m_hasAbsTimestamp;
			m_nChannel = c.m_nChannel;
			m_nTimeStamp = c.m_nTimeStamp;
			m_nInfoField2 = c.m_nInfoField2;
			m_nBodySize = c.m_nBodySize;
			m_nBytesRead = c.m_nBytesRead;
			if (null != m_body && null != c.m_body) {
				final int oriPos = c.m_body.position();
				final int oriLimit = c.m_body.limit();
				m_body.clear();
				c.m_body.position(0);
				c.m_body.limit(c.m_nBodySize);
				m_body.put(c.m_body);
				m_body.flip();
				c.m_body.position(oriPos);
				c.m_body.limit(oriLimit);
			}
			return this;
		}
		/**
		 * Zeros the header fields and clears the body, but leaves frameType and m_chunk as they
		 * were.
		 */
		public void reset() {
			m_headerType = 0;
			m_packetType = 0;
			m_hasAbsTimestamp = 0;
			m_nChannel = 0;
			m_nTimeStamp = 0;
			m_nInfoField2 = 0;
			m_nBodySize = 0;
			m_nBytesRead = 0;
			if (null != m_body) {
				m_body.clear();
			}
		}
		@Override
		public String toString() {
			return String.format("%d,%d,%d,%d,%d", frameType,m_headerType,m_packetType,m_nTimeStamp,m_nBodySize);
		}
	}
}
