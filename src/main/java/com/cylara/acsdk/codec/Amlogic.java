/*
 * Wraps a native Amlogic playback library with a once-only init and a matching uninit, both
 * serialized on the class lock, and forwards stream samples to it in between.
 */
package com.cylara.acsdk.codec;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.Log;

public class Amlogic
{
	public static final String SO = "/system/lib/libesplayer.so";

	private static boolean initialized;

	public static void init()
	{
		synchronized (Amlogic.class)
		{
			if (!initialized)
			{
				// The flag is set before the native calls, so a failing init is not retried until
				// uninit has run.
				initialized = true;
				Log.info("Amlogic", "nativeInit()=" + nativeInit());
				Log.info("Amlogic", "nativeAudioVideoInit()=" + nativeAudioVideoInit());
			}
		}
	}

	public static boolean inject(StreamSample sample)
	{
		// Any non-zero native result counts as failure.
		return nativeInject(sample) == 0;
	}

	public static void uninit()
	{
		synchronized (Amlogic.class)
		{
			if (initialized)
			{
				initialized = false;
				Log.info("Amlogic", "nativeStop()=" + nativeStop());
				Log.info("Amlogic", "nativeUninit()=" + nativeUninit());
			}
		}
	}

	private static native int nativeInit();

	private static native int nativeInject(StreamSample sample);

	private static native int nativeUninit();

	private static native int nativeStop();

	private static native int nativeAudioVideoInit();
}
