/*
 * Serves as an abstract base for MediaCodec-backed filters and holds static helpers for them. Each
 * codec, recorder, camera and surface call is wrapped so that it logs its timing and returns false
 * instead of throwing. Other helpers find a codec in the platform list by type and turn a codec
 * output format into FrameSample fields. They also choose between the numeric codec ids that
 * codecToMimeType maps to MIME types, and convert between MediaCodec buffer flags and sample
 * types. Instance fields hold the codec, its flags and started state, a reusable config buffer,
 * and per-track statistics.
 */
package com.cylara.acsdk.media;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodec.Callback;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.AudioCapabilities;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.VideoCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/*
MC = MediaCodec
*/

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract public class MCFilter extends ThreadFilter
{
	public MCFilter(String name, int trackId, IMediaFilter output)
	{
		super(name, trackId, output);
		// The stats name is prefixed "a" for track 1 and "v" for any other track, so trackId 2
		// gives "vMCFilter".
		mStats = new MediaStats((trackId == 1 ? "a" : "v") + "MCFilter", trackId);
	}

	public int mCodecFlags;
	public boolean mCodecStarted;
	public MediaCodec mCodec;
	/**
	 * The direct buffer has a fixed capacity of 4096 bytes and is allocated once per filter, so
	 * anything written into it is capped at that size.
	 */
	public final ByteBuffer mConfigFrame = ByteBuffer.allocateDirect(4096);

	public final MediaStats mStats;

	/**
	 * Like most helpers below, it logs before and after the call, adds the elapsed milliseconds
	 * from elapsedRealtime, and catches any Exception. A null argument or an illegal-state error
	 * is logged and returns false rather than propagating.
	 */
	public static boolean audio_record_release(String name, AudioRecord audioRecord_)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "audioRecord.release()");
			audioRecord_.release();
			Log.info(name, "audioRecord.release(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean audio_record_startRecording(String name, AudioRecord audioRecord_)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "audioRecord.startRecording()");
			audioRecord_.startRecording();
			Log.info(name, "audioRecord.startRecording(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean audio_record_stop(String name, AudioRecord audioRecord_)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "audioRecord.stop()");
			audioRecord_.stop();
			Log.info(name, "audioRecord.stop(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Failures follow the same pattern: logged and reported as false. The caller decides whether
	 * to continue.
	 */
	public static boolean camera_release(String name, Camera camera_)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "camera.release()");
			camera_.release();
			Log.info(name, "camera.release(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean camera_startPreview(String name, Camera camera_)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "camera.startPreview()");
			camera_.startPreview();
			Log.info(name, "camera.startPreview(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean camera_stopPreview(String name, Camera camera_)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "camera.stopPreview()");
			camera_.stopPreview();
			Log.info(name, "camera.stopPreview(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The same timed, exception-catching wrapper is applied to codec.flush.
	 */
	public static boolean codec_flush(String name, MediaCodec codec)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "codec.flush()");
			codec.flush();
			Log.info(name, "codec.flush(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean codec_release(String name, MediaCodec codec)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "codec.release()");
			codec.release();
			Log.info(name, "codec.release(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean codec_reset(String name, MediaCodec codec)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "codec.reset()");
			codec.reset();
			Log.info(name, "codec.reset(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Unlike the timed wrappers, this and codec_setParameters log no duration.
	 */
	public static boolean codec_setCallback(String name, MediaCodec codec, Callback callback)
	{
		try
		{
			Log.info(name, "codec.setCallback()");
			codec.setCallback(callback);
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean codec_setParameters(String name, MediaCodec codec, Bundle params)
	{
		try
		{
			// The bundle's contents are logged through its toString before they are applied.
			Log.info(name, "codec.setParameters() " + params);
			codec.setParameters(params);
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean codec_start(String name, MediaCodec codec)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "codec.start()");
			codec.start();
			Log.info(name, "codec.start(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean codec_stop(String name, MediaCodec codec)
	{
		try
		{
			long dt = SystemClock.elapsedRealtime();
			Log.info(name, "codec.stop()");
			codec.stop();
			Log.info(name, "codec.stop(), t=" + (SystemClock.elapsedRealtime() - dt));
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null when no decoder exists for the type or creation throws, so callers must check
	 * for null before use.
	 */
	public static MediaCodec createDecoder(String mime)
	{
		MediaCodec codec;
		try
		{
			codec = MediaCodec.createDecoderByType(mime);
			Log.info("MCFilter",  "createDecoderByType(" + codec.getName() + ", " + mime + ") = " + codec);
		}
		catch (Exception iae)
		{
			Log.error("MCFilter", iae.toString());
			iae.printStackTrace();
			codec = null;
		}
		return codec;
	}

	/**
	 * Returns null on failure, the same as createDecoder.
	 */
	public static MediaCodec createEncoder(String mime)
	{
		MediaCodec codec;
		try
		{
			codec = MediaCodec.createEncoderByType(mime);
			Log.info("MCFilter", "createEncoderByType(" + codec.getName() + ", " + mime + ") = " + codec);
		}
		catch (Exception iae)
		{
			Log.error("MCFilter", iae.toString());
			iae.printStackTrace();
			codec = null;
		}
		return codec;
	}

	/**
	 * Scans the regular codec list in order and returns the capabilities of the first codec whose
	 * encoder flag matches bEncoder and whose supported types include mimeType by exact,
	 * case-sensitive equality. Returns null when none matches, which includes the case where
	 * mimeType is null.
	 */
	public static CodecCapabilities findCodecCapabilities(String mimeType, boolean bEncoder)
	{
		MediaCodecList codecList = new MediaCodecList(
				MediaCodecList.REGULAR_CODECS);
		for (MediaCodecInfo info : codecList.getCodecInfos())
		{
			if (info.isEncoder() == bEncoder)
			{
				String[] supportedTypes = info.getSupportedTypes();
				for (String mt : supportedTypes)
				{
					if (mt.equals(mimeType))
					{
						return info.getCapabilitiesForType(mimeType);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Track id and type are fixed for audio. Missing sample-rate or channel keys become 0 rather
	 * than throwing.
	 */
	public static void getAudioFormat(MediaFormat mf, FrameSample outFormat)
	{
		outFormat.trackId = 1;
		outFormat.type = 101;
		outFormat.sampleRate = getMediaFormatIntOrZero(mf, MediaFormat.KEY_SAMPLE_RATE);
		outFormat.channels = getMediaFormatIntOrZero(mf, MediaFormat.KEY_CHANNEL_COUNT);
	}

	/**
	 * Missing keys read as 0. The crop rectangle is inclusive, so its size is right minus left
	 * plus 1, and it can only shrink the reported size.
	 */
	public static void getVideoFormat(MediaFormat mf, FrameSample outFormat)
	{
		int colorFormat = getMediaFormatIntOrZero(mf, MediaFormat.KEY_COLOR_FORMAT);
		int cropLeft = getMediaFormatIntOrZero(mf, "crop-left");
		int cropTop = getMediaFormatIntOrZero(mf, "crop-top");
		int cropRight = getMediaFormatIntOrZero(mf, "crop-right");
		int cropBottom = getMediaFormatIntOrZero(mf, "crop-bottom");
		int width = getMediaFormatIntOrZero(mf, MediaFormat.KEY_WIDTH);
		int height = getMediaFormatIntOrZero(mf, MediaFormat.KEY_HEIGHT);
		int stride = getMediaFormatIntOrZero(mf, MediaFormat.KEY_STRIDE);
		int sliceHeight = getMediaFormatIntOrZero(mf, MediaFormat.KEY_SLICE_HEIGHT);
		// A crop is used only when right exceeds left. For example, width 1920 with crop 0..1919
		// gives 1920, and height 1088 with crop-bottom 1079 gives 1080.
		if (cropRight > cropLeft)
		{
			width = Math.min(cropRight - cropLeft + 1, width);
		}
		if (cropBottom > cropTop)
		{
			height = Math.min(cropBottom - cropTop + 1, height);
		}
		outFormat.trackId = 2;
		outFormat.width = width;
		outFormat.height = height;
		// The plane sizes cover row padding. Width 1280 with stride 1536 gives a planeWidth of
		// 1536, and a missing stride (0) falls back to the width.
		outFormat.planeWidth = Math.max(width, stride);
		outFormat.planeHeight = Math.max(height, sliceHeight);

		// Any color format other than the two listed, including a missing key read as 0, falls to
		// type 109.
		switch (colorFormat)
		{
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: // i420
			outFormat.type = 106;
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: // nv12
			outFormat.type = 107;
			break;
		default:
			outFormat.type = 109;
			break;
		}
	}

	/**
	 * The containsKey check avoids the exception getInteger raises for an absent key.
	 */
	private static int getMediaFormatIntOrZero(MediaFormat mf, String key)
	{
		return mf.containsKey(key) ? mf.getInteger(key) : 0;
	}

	/**
	 * Reads the "codec" int from mParam. An id outside codecToMimeType's four cases gives null.
	 */
	public String mimeType()
	{
		return codecToMimeType(mParam.getInt("codec"));
	}

	// returns 62 (opus) when the sample rate is supported, else 61 (aac)
	public static int preferAudioCodec(MediaInfo mi, boolean bEncoder)
	{
		// Only opus capabilities are queried. A missing opus codec, or an exact mismatch with
		// mi.sampleRate, falls through to 61.
		String mimetype = codecToMimeType(62);
		CodecCapabilities codecCapabilities = MCFilter.findCodecCapabilities(mimetype, bEncoder);
		if (codecCapabilities != null)
		{
			AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
			int channels = audioCapabilities.getMaxInputChannelCount();
			int[] sampleRates = audioCapabilities.getSupportedSampleRates();
			StringBuilder s = new StringBuilder();
			s.append("[").append(mimetype).append("]")
					.append((bEncoder ? "encoder" : "decoder"))
					.append(", channels:").append(channels)
					.append(", sampleRates:");
			boolean supported = false;
			// The match must be exact. If mi.sampleRate is 48000 and the list contains 48000, the
			// result is 62; if it is 44100 and that is not listed, the result is 61. The log
			// string keeps a trailing comma.
			for (int sr : sampleRates)
			{
				s.append(sr).append(",");
				if (sr == mi.sampleRate)
				{
					supported = true;
				}
			}
			Log.info("MCFilter", s.toString());
			if (supported)
			{
				return 62;
			}
		}
		return 61;
	}

	// returns 32 (hevc) when the size fits, else 31 (avc)
	public static int preferVideoCodec(MediaInfo mi, boolean bEncoder)
	{
		String mimetype = codecToMimeType(32);
		CodecCapabilities codecCapabilities = MCFilter.findCodecCapabilities(mimetype, bEncoder);
		if (codecCapabilities != null)
		{
			VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
			// Only the height limit at the widest supported width is used, so the check may be
			// stricter than what the codec could take at narrower widths.
			int MAX_SIZE_SUPPORTED = videoCapabilities.getSupportedWidths().getUpper();
			int MAX_SIZE_SUPPORTED2 = videoCapabilities.getSupportedHeightsFor(MAX_SIZE_SUPPORTED).getUpper();

			StringBuilder s = new StringBuilder();
			s.append("[").append(mimetype).append("]")
					.append((bEncoder ? "encoder" : "decoder"))
					.append(", max-size:").append(MAX_SIZE_SUPPORTED).append("x").append(MAX_SIZE_SUPPORTED2);
			Log.info("MCFilter", s.toString());
			// Both orientations are accepted. With limits 4096x2176, a 2160x3840 source fails the
			// first test (3840 > 2176) but passes the swapped one (2160 ≤ 2176, 3840 ≤ 4096), so
			// the result is 32.
			if ((mi.width <= MAX_SIZE_SUPPORTED && mi.height <= MAX_SIZE_SUPPORTED2) ||
				(mi.width <= MAX_SIZE_SUPPORTED2 && mi.height <= MAX_SIZE_SUPPORTED))
			{
				return 32;
			}
		}
		return 31;
	}

	/**
	 * Builds a JSON object of decoder capabilities, keyed by AcsCore.nativeCodecString, for the
	 * two audio ids and then the two video ids. Codecs with no decoder are left out.
	 */
	public static JSONObject probeDecoderCapabilities()
	{
		JSONObject dc = new JSONObject();
		try
		{
			int[] codecIds = { 61, 62 };
			for (int codecId : codecIds)
			{
				String mimeType = codecToMimeType(codecId);
				CodecCapabilities codecCapabilities = MCFilter.findCodecCapabilities(mimeType, false);
				if (codecCapabilities == null)
				{
					continue;
				}
				JSONObject jobj = new JSONObject();
				// The entry is added before it is filled, so an exception while reading
				// capabilities leaves an empty object for that codec rather than no key.
				dc.put(AcsCore.nativeCodecString(codecId), jobj);
				try
				{
					AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
					int channels = audioCapabilities.getMaxInputChannelCount();
					jobj.put("max-channel-count", channels);
					int[] sampleRates = audioCapabilities.getSupportedSampleRates();
					StringBuilder s = new StringBuilder();
					// The rates are comma-joined with no trailing comma. For example, [8000,
					// 48000] gives "8000,48000".
					for (int i = 0; i < sampleRates.length; i++)
					{
						s.append(sampleRates[i]);
						if (i < sampleRates.length - 1)
						{
							s.append(",");
						}
					}
					jobj.put("sample-rate-ranges", s.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The array variable is reused for the video ids, and each video entry records only
			// the maximum width and the height allowed at that width.
			codecIds = new int[] { 31, 32 };
			for (int codecId : codecIds)
			{
				String mimeType = codecToMimeType(codecId);
				CodecCapabilities codecCapabilities = MCFilter.findCodecCapabilities(mimeType, false);
				if (codecCapabilities == null)
				{
					continue;
				}
				JSONObject jobj = new JSONObject();
				dc.put(AcsCore.nativeCodecString(codecId), jobj);
				try
				{
					VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
					Range<Integer> Rwidths = videoCapabilities.getSupportedWidths();
					Range<Integer> Rheights = videoCapabilities.getSupportedHeightsFor(Rwidths.getUpper());
					jobj.put("max-size", Rwidths.getUpper() + "x" + Rheights.getUpper());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dc;
	}

	/**
	 * A null or already invalid surface is skipped and still reports true. No timing is logged.
	 */
	public static boolean surface_release(String name, Surface surface_)
	{
		try
		{
			if (surface_ != null && surface_.isValid())
			{
				Log.info(name, "surface.release()");
				surface_.release();
			}
		}
		catch (Exception iae)
		{
			Log.error(name, iae.toString());
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Unknown ids return null, and callers pass that on. findCodecCapabilities then matches
	 * nothing.
	 */
	public static String codecToMimeType(int codec)
	{
		String mime = null;
		switch (codec)
		{
		case 31:
			mime = "video/avc";
			break;
		case 32:
			mime = "video/hevc";
			break;
		case 61:
			mime = "audio/mp4a-latm";
			break;
		case 62:
			mime = "audio/opus";
			break;
		}
		return mime;
	}

	/**
	 * The config flag is checked first, so a buffer flagged both CODEC_CONFIG and KEY_FRAME maps
	 * to 3, not 1.
	 */
	public static int bufferType2SampleType(int bufferType_)
	{
		int sampleType_;
		if ((bufferType_ & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
		{
			sampleType_ = 3;
		}
		else if ((bufferType_ & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME)
		{
			sampleType_ = 1;
		}
		else
		{
			sampleType_ = 0;
		}
		return sampleType_;
	}

	/**
	 * This inverts bufferType2SampleType, and any sample type other than 3 or 1 gives flags 0. A
	 * buffer that had both flags comes back with only CODEC_CONFIG.
	 */
	public static int sampleType2bufferType(int sampleType_)
	{
		int bufferType_;
		if (sampleType_ == 3)
		{
			bufferType_ = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
		}
		else if (sampleType_ == 1)
		{
			bufferType_ = MediaCodec.BUFFER_FLAG_KEY_FRAME;
		}
		else
		{
			bufferType_ = 0;
		}
		return bufferType_;
	}
}
