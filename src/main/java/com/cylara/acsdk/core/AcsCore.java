/*
 * Holds the shared integer vocabulary of the streaming core: session status codes; chunk, frame
 * and media type ids; input action codes; track bit flags; and error, result and extension event
 * codes. Two native calls turn codec and status ids into readable text. A few static helpers edit
 * the audio and video bits of a track set.
 */
package com.cylara.acsdk.core;

public final class AcsCore
{
	/**
	 * Network kind ids; 4G and Wi-Fi are the two defined here.
	 */
	public final static int ACS_NETWORK_4G = 0;
	public final static int ACS_NETWORK_WIFI = 1;

	/**
	 * Status codes for a streaming session, numbered 0 to 34 with no gaps. The same int is what
	 * nativeStatusDesc below takes as its status argument.
	 */
	public final static int ACSSTA_DEFAULT = 0;
	public final static int ACSSTA_CONNECTED = 1; // streaming connected
	public final static int ACSSTA_DROPLINE = 2; // streaming dropped
	public final static int ACSSTA_SYNC_TIME = 3; // streaming sync time
	public final static int ACSSTA_LAUNCH_GAME = 4;
	public final static int ACSSTA_START_STREAMING = 5;
	public final static int ACSSTA_STOP_STREAMING = 6;
	public final static int ACSSTA_PAUSE_STREAMING = 7;
	public final static int ACSSTA_CONFIG_AUDIO_FORMAT = 8;
	public final static int ACSSTA_CONFIG_VIDEO_FORMAT = 9;
	public final static int ACSSTA_CONFIG_DISPLAY_FORMAT = 10;
	public final static int ACSSTA_EXTEND = 11; // platform defined status
	public final static int ACSSTA_BAD_NETWORK = 12; // Network is put into bad state.
	public final static int ACSSTA_INIT_SESSION = 13; // session is initialized
	public final static int ACSSTA_TERM_SESSION = 14; // session is terminated
	public final static int ACSSTA_START_PLAYING = 15; // platform starts playing
	public final static int ACSSTA_PROFILE_LEVEL = 16; // streaming profile level
	public final static int ACSSTA_CLOSED = 17; // streaming is closed
	public final static int ACSSTA_MAKE_KEYFRAME = 18; // streaming platform request key frame
	public final static int ACSSTA_BITRATE_OVERFLOW = 19; // streaming bitrate overflow or lossrate overflow
	public final static int ACSSTA_NETWORK_INFO = 20; // streaming network info
	public final static int ACSSTA_CTRL_LOST = 21; // control channel lost
	public final static int ACSSTA_SLOT_JOIN = 22; // peer joined
	public final static int ACSSTA_SLOT_LEAVE = 23; // peer left
	public final static int ACSSTA_PROBE_DONE = 24; // probe done
	public final static int ACSSTA_FILE_SAVER = 25; // file save
	public final static int ACSSTA_PROFILE_CHANGED = 26; // profile changed
	public final static int ACSSTA_CODEC_CHANGED = 27; // codec changed
	public final static int ACSSTA_VBUFFERING = 28; // video buffering
	public final static int ACSSTA_PERFLOG_FILE = 29; // performance log file
	public final static int ACSSTA_INPUT_IDLE = 30; // input idle
	public final static int ACSSTA_VIDEO_BUFFERING = 31; // video buffering
	public final static int ACSSTA_FIRST_FRAME_PRESENTED = 32; // first frame presented
	public final static int ACSSTA_TRACE_LOG = 33; // app trace log
	public final static int ACSSTA_SLOT_UPDATE = 34; // peer update

	/**
	 * Native lookups that turn a codec id or a status code into readable text; both need the
	 * native library loaded first.
	 */
	public static native String nativeCodecString(int codecid);

	public static native String nativeStatusDesc(int status);

	/**
	 * Chunk type tags are shorts. 0x01 to 0x03 cover stream, frame and file payloads, 0x04 to 0x08
	 * cover input events, and 0x10 upward cover sync, text and ping/pong.
	 */
	public final static short CHUNK_TYPE_STREAM = 0x01;
	public final static short CHUNK_TYPE_FRAME = 0x02;
	public final static short CHUNK_TYPE_FILE = 0x03;

	public final static short CHUNK_TYPE_KEY = 0x04;
	public final static short CHUNK_TYPE_TOUCH = 0x05;
	public final static short CHUNK_TYPE_MOUSE = 0x06;
	public final static short CHUNK_TYPE_JOYPAD = 0x07;
	public final static short CHUNK_TYPE_SENSOR = 0x08;

	public final static short CHUNK_TYPE_SYNC = 0x10;
	public final static short CHUNK_TYPE_TEXT = 0x11;
	public final static short CHUNK_TYPE_PING = 0x12;
	public final static short CHUNK_TYPE_PONG = 0x13;

	/**
	 * Frame kinds held in a stream type field; AcsPerf.isKeyFrame and isCfgFrame compare against
	 * STREAM_KEY_FRAME and STREAM_CONFIG_FRAME.
	 */
	public final static int STREAM_KEY_FRAME = 0x01;
	public final static int STREAM_FAKE_FRAME = 0x02;
	public final static int STREAM_CONFIG_FRAME = 0x03;
	public final static int STREAM_PROBE_DATA = 0x0F;

	/**
	 * Aspect ratio ids, with 0x0F as the catch-all for any other ratio.
	 */
	public final static int FRAME_ASPECT_16_9 = 0x01;
	public final static int FRAME_ASPECT_18_9 = 0x02;
	public final static int FRAME_ASPECT_20_9 = 0x03;
	public final static int FRAME_ASPECT_1_1 = 0x04;
	public final static int FRAME_ASPECT_OTH = 0x0F;

	/**
	 * Media type ids: coded video and audio formats sit below 0x40, while raw PCM, pixel formats
	 * and texture start at 0x65.
	 */
	public final static int MEDIA_TYPE_NONE = 0x0000;
	public final static int MEDIA_TYPE_H264 = 0x001F; // mime type in ANDROID has prefix "video/avc"
	public final static int MEDIA_TYPE_HEVC = 0x0020; // mime type in ANDROID has prefix "video/hevc"
	public final static int MEDIA_TYPE_MPEG4 = 0x0021; // mime type in ANDROID has prefix "video/mp4v"
	public final static int MEDIA_TYPE_AAC = 0x003D;
	public final static int MEDIA_TYPE_OPUS = 0x003E;

	public final static int MEDIA_TYPE_PCM = 0x0065;
	public final static int MEDIA_TYPE_RGB = 0x0066;
	public final static int MEDIA_TYPE_BGR = 0x0067;
	public final static int MEDIA_TYPE_RGBA = 0x0068;
	public final static int MEDIA_TYPE_BGRA = 0x0069;
	public final static int MEDIA_TYPE_I420 = 0x006A;
	public final static int MEDIA_TYPE_NV12 = 0x006B;
	public final static int MEDIA_TYPE_NV21 = 0x006C;
	public final static int MEDIA_TYPE_TEXTURE = 0x006D;

	/**
	 * Button values are distinct powers of two (1, 2, 4), so they fit together in one bit mask.
	 */
	public final static int MOUSE_BUTTON_L = 1; // absolute mouse
	public final static int MOUSE_BUTTON_R = 2; // absolute mouse
	public final static int MOUSE_BUTTON_M = 4; // absolute mouse

	/**
	 * Absolute actions use 1 to 4 and relative ones 5 to 8, in the same down, up, move, wheel
	 * order, so each relative code equals its absolute one plus 4.
	 */
	public final static int MOUSE_ACTION_DOWN = 1; // absolute mouse
	public final static int MOUSE_ACTION_UP = 2;
	public final static int MOUSE_ACTION_MOVE = 3;
	public final static int MOUSE_ACTION_WHEEL = 4;

	public final static int RELMOUSE_ACTION_DOWN = 5; // relative mouse
	public final static int RELMOUSE_ACTION_UP = 6;
	public final static int RELMOUSE_ACTION_MOVE = 7;
	public final static int RELMOUSE_ACTION_WHEEL = 8;

	/**
	 * Quality profile groups: 0 selects automatic choice and 0x0F marks an undefined group.
	 */
	public final static int PROFILE_GROUP_AUTO = 0x00;
	public final static int PROFILE_GROUP_LD = 0x01;
	public final static int PROFILE_GROUP_SD = 0x02;
	public final static int PROFILE_GROUP_HD = 0x03;
	public final static int PROFILE_GROUP_UNDEFINED = 0x0F; // undefined

	/**
	 * Socket transport ids; values 2, 4 and 5 are not defined here.
	 */
	public final static int ISOCK_TYPE_TCP = 0x01;
	public final static int ISOCK_TYPE_WS = 0x03;
	public final static int ISOCK_TYPE_KUDP = 0x06;
	public final static int ISOCK_TYPE_WSS = 0x07;

	/**
	 * Extra key codes are numbered from 300, and 300 itself is reserved.
	 */
	public final static int KEYCODE_reserved = 300;
	public final static int KEYCODE_TASK_LOCK = 301;
	public final static int KEYCODE_TASK_UNLOCK = 302;
	public final static int KEYCODE_VK_HOME = 303;
	public final static int KEYCODE_VK_BACK = 304;

	public final static int ORIENTATION_PORTRAIT = 1;
	public final static int ORIENTATION_LANDSCAPE = 2;

	/**
	 * Track ids are single bits, so a track set is their OR. For example, audio plus video is 3
	 * and all three tracks is 7.
	 */
	public final static int TRACKID_AUDIO = 0x01;
	public final static int TRACKID_VIDEO = 0x02;
	public final static int TRACKID_CTRL = 0x04;

	/**
	 * Tests one bit: hasVideoTrack(3) and hasVideoTrack(6) are true, hasVideoTrack(5) is false.
	 */
	public static boolean hasVideoTrack(int trackset)
	{
		return (trackset & TRACKID_VIDEO) == TRACKID_VIDEO;
	}

	public static boolean hasAudioTrack(int trackset)
	{
		return (trackset & TRACKID_AUDIO) == TRACKID_AUDIO;
	}

	/**
	 * Keeps only the video bit, so the control bit is dropped too: unsetAudioTrack(7) = 7 & 2 = 2.
	 */
	public static int unsetAudioTrack(int trackset)
	{
		return trackset & TRACKID_VIDEO;
	}

	/**
	 * Adds audio, then masks to the audio and video bits: setAudioTrack(6) = (6|1) & 3 = 3, so the
	 * control bit is not kept.
	 */
	public static int setAudioTrack(int trackset)
	{
		return (trackset | TRACKID_AUDIO) & (TRACKID_AUDIO | TRACKID_VIDEO);
	}

	/**
	 * Keeps only the audio bit: unsetVideoTrack(7) = 7 & 1 = 1.
	 */
	public static int unsetVideoTrack(int trackset)
	{
		return trackset & TRACKID_AUDIO;
	}

	/**
	 * Same masking as setAudioTrack: setVideoTrack(5) = (5|2) & 3 = 3.
	 */
	public static int setVideoTrack(int trackset)
	{
		return (trackset | TRACKID_VIDEO) & (TRACKID_AUDIO | TRACKID_VIDEO);
	}

	/**
	 * Error codes are negative, counting down from -987 to -999, with ACSERR_DEFAULT at -1000.
	 * This keeps them apart from the positive status, result and extension codes.
	 */
	public final static int ACSERR_NETWORK_NOT_AVAILABLE = -999;
	public final static int ACSERR_SERVICE_EXCEPTION = -998;
	public final static int ACSERR_PLATFORM_ERROR = -997;
	public final static int ACSERR_PLATFORM_BUSY = -996;
	public final static int ACSERR_CHANNEL_LOST = -995;
	public final static int ACSERR_DOWNLINK_EXPIRED = -994;
	public final static int ACSERR_PROBE_FAIL = -993;
	public final static int ACSERR_POOR_NETWORK = -992;
	public final static int ACSERR_CORE_FATAL = -991;
	public final static int ACSERR_ILLEGAL_CONN = -990;
	public final static int ACSERR_RTSA_ERROR = -989;
	public final static int ACSERR_SSL_HANDSHAKE_FAIL = -988;
	public final static int ACSERR_ACCESS_DENIED = -987;
	public final static int ACSERR_DEFAULT = -1000;

	/**
	 * Result codes run from 1000 upward, and ACSRET_OK at 1000 is the only success value.
	 */
	public final static int ACSRET_OK = 1000; // Operation succeeded!
	public final static int ACSRET_INVALID_VERSION = 1001; // Invalid app version
	public final static int ACSRET_INVALID_REQUEST = 1002; // Invalid client request
	public final static int ACSRET_APP_NOT_FOUND = 1003; // Not found application
	public final static int ACSRET_APP_LAUNCH_FAIL = 1004; // Start application failed
	public final static int ACSRET_INVALID_RESFILE = 1005; // Invalid resfile
	public final static int ACSRET_INVALID_TOKEN = 1006; // Invalid token
	public final static int ACSRET_RECORD_ERROR = 1007; // record error
	public final static int ACSRET_ENCODER_ERROR = 1008; // encoder error
	public final static int ACSRET_ADMIN_LOST = 1009; // Admin lost
	public final static int ACSRET_ENTER_MAINT = 1010; // Platform enters maintaining status
	public final static int ACSRET_DUPLICATED_USER = 1011; // Duplicated user
	public final static int ACSRET_AUTH_FAIL = 1012; // auth fail
	public final static int ACSRET_KICK_OUT = 1013; // kicked out
	public final static int ACSRET_SERVICE_BUSY = 1014; // service busy
	public final static int ACSRET_INVALID_VPORT = 1015; // invalid vport
	public final static int ACSRET_INVALID_LICENSE = 1016; // invalid license
	public final static int ACSRET_INVALID_DEVICEID = 1017; // invalid deviceId
	public final static int ACSRET_TOKEN_EXPIRED = 1018; // token expired

	/**
	 * Extension event codes start at 2000, with a separate range from 2100 for room events; the
	 * reserved ids keep the low range numbered without gaps.
	 */
	public final static int ACSEXT_DEFAULT = 2000; // extension event unknown
	public final static int ACSEXT_PUSH = 2001; // push
	public final static int ACSEXT_RAW_STRING = 2002; // raw string
	public final static int ACSEXT_reserved_2003 = 2003;
	public final static int ACSEXT_SOFTINPUT = 2004; // soft input
	public final static int ACSEXT_reserved_2005 = 2005;
	public final static int ACSEXT_reserved_2006 = 2006;
	public final static int ACSEXT_CTRL_SETTING = 2007;
	public final static int ACSEXT_EXIT_CONFIRM = 2008; // exit confirm
	public final static int ACSEXT_AUTH = 2009; // auth
	public final static int ACSEXT_CAMERA = 2010; // camera
	public final static int ACSEXT_MICROPHONE = 2011; // microphone

	public final static int ACSEXT_ROOM_GRANT_CTRL = 2100; // grant control
	public final static int ACSEXT_ROOM_SLOTS_INFO = 2101; // slots info
	public final static int ACSEXT_ROOM_CHAT_TEXT = 2102; // chat string
	public final static int ACSEXT_ROOM_ACQUIRE_CTRL = 2103; // acquire control
	public final static int ACSEXT_ROOM_TRANSFER_ADMIN = 2104; // admin transferred
	public final static int ACSEXT_ROOM_KICK_OUT = 2105; // room kick out
	public final static int ACSEXT_ROOM_UPDATE_INFO = 2106; // room update
}
