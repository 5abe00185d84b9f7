/*
 * Exposes a native configuration store keyed by group and key. It adds shortcuts for general
 * settings such as the paths and SDK version, plus a helper that orders port mappings by local
 * port.
 */
package com.cylara.acsdk.core;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcsConfig
{
	/**
	 * Group ids passed as the first argument of the native read and write calls.
	 */
	public static final int ACS_CFG_GENERAL = 0x0; // general settings
	public static final int ACS_CFG_PROFILE = 0x1; // profile settings
	public static final int ACS_CFG_THREAD = 0x2; // thread settings
	public static final int ACS_CFG_NETWORK = 0x3; // network settings
	public static final int ACS_CFG_PERFORMANCE = 0x4; // performance settings
	public static final int ACS_CFG_DEBUG = 0x5; // debug settings
	public static final int ACS_CFG_DEVICE = 0x6; // device settings
	public static final int ACS_CFG_PEER_DEVICE = 0x7; // peer device settings
	public static final int ACS_CFG_RESOURCE = 0x8; // resource settings
	public static final int ACS_CFG_CONTROL = 0x9; // control settings
	public static final int ACS_CFG_PROC = 0xA; // process settings
	public static final int ACS_CFG_MEDIA = 0xB; // media settings

	public static native void nativeWriteInt(int group, String key, int val);

	public static native void nativeWriteString(int group, String key, String val);

	public static native int nativeReadInt(int group, String key);

	public static native String nativeReadString(int group, String key);

	public static native String nativeGetInfo(String key);

	public static native void nativePutInfo(String key, String val);

	public static native void nativePrintInfo();

	public static String getRootpath()
	{
		return nativeReadString(ACS_CFG_GENERAL, "rootpath");
	}

	public static String getLibspath()
	{
		return nativeReadString(ACS_CFG_GENERAL, "libspath");
	}

	public static String version()
	{
		return nativeReadString(AcsConfig.ACS_CFG_GENERAL, "sdkVersion");
	}

	public static JSONArray sortPortmaps(JSONArray portmaps) throws JSONException
	{
		// Arrays of zero or one entry are returned as the same instance; longer ones are replaced
		// by a new, sorted array.
		int length = portmaps.length();
		if (length > 1)
		{
			JSONObject[] temp = new JSONObject[length];

			for (int i = 0; i < length; ++i)
			{
				// getJSONObject throws JSONException if an entry is not an object, which ends the
				// sort with that exception.
				temp[i] = portmaps.getJSONObject(i);
			}

			Arrays.sort(temp, new Comparator<JSONObject>()
			{
				@Override
				public int compare(JSONObject j1, JSONObject j2)
				{
					// Sorts ascending by localPort, and a missing key counts as 0. Arrays.sort on
					// objects is stable, so equal ports keep their order. Example: ports 8080, 80
					// come out as 80, 8080.
					return j1.optInt("localPort") - j2.optInt("localPort");
				}
			});

			portmaps = new JSONArray();

			for (int i = 0; i < length; ++i)
			{
				portmaps.put(temp[i]);
			}
		}

		return portmaps;
	}
}
