/*
 * Converts between the native NTP-based clock and the device uptime clock, using one stored offset
 * that alloc takes when it builds the instance.
 */
package com.cylara.acsdk.core;

import android.os.SystemClock;

public final class Clock
{
	private long alignOffset;

	public static Clock alloc()
	{
		final Clock clk = new Clock();
		// The offset is uptime minus NTP time. For example, uptime 5000 and NTP 1000 give 4000, so
		// NTP 1200 maps to uptime 5200 and back.
		clk.alignTime(Clock.sysTime() - Clock.ntpTime());
		return clk;
	}

	public static native long nativeCurTick2UtcTime(long msec);

	public static native long nativeUtcTime2CurTick(long msec);

	public static native void nativeSyncNtpTime(long msec);

	public static native long nativeNtpTime();

	public static native long nativeUtcTime();

	public long alignTime()
	{
		return alignOffset;
	}

	public long ntpTime2alignTime(long msec)
	{
		// Same arithmetic as ntpTime2sysTime.
		return msec + alignTime();
	}

	public long ntpTime2sysTime(long msec)
	{
		return msec + alignTime();
	}

	public long sysTime2ntpTime(long msec)
	{
		return msec - alignTime();
	}

	public void alignTime(long msec)
	{
		alignOffset = msec;
	}

	public long sysTime2ntpTime()
	{
		return sysTime2ntpTime(Clock.sysTime());
	}

	public static long ntpTime()
	{
		return nativeNtpTime();
	}

	public static long utcTime()
	{
		return System.currentTimeMillis();
	}

	public static long sysTime()
	{
		// uptimeMillis stops during deep sleep, so the stored offset can drift once the device has
		// slept.
		return SystemClock.uptimeMillis();
	}
}
