/*
 * Tracks per-frame timing through a fixed sequence of pipeline stages and hands each finished
 * record to native reporting. An AcsPerf holds one tick per stage. markTab stamps a single stage
 * with the NTP clock, and report fills the remaining stages and sends the record. drop does the
 * same for a frame abandoned at a given stage, then clears the record for reuse. The class also
 * declares native thread checks and streaming counters.
 */
package com.cylara.acsdk.core;

public final class AcsStatistic
{
	public final static int THREAD_ENTER = 1;
	public final static int THREAD_LEAVE = 2;

	/**
	 * Stage indices into AcsPerf.ticks, in pipeline order from frame timestamp to presentation;
	 * ACSTAB_MAX_COUNT is the array length, not a stage.
	 */
	public final static int ACSTAB_FRAME_PTS = 0;
	public final static int ACSTAB_BEFORE_ENCODE = 1;
	public final static int ACSTAB_AFTER_ENCODE = 2;
	public final static int ACSTAB_SEND_TICK = 3;
	public final static int ACSTAB_RECV_TICK = 4;
	public final static int ACSTAB_BEFORE_DECODE = 5;
	public final static int ACSTAB_AFTER_DECODE = 6;
	public final static int ACSTAB_BEFORE_PRESENT = 7;
	public final static int ACSTAB_AFTER_PRESENT = 8;
	public final static int ACSTAB_MAX_COUNT = 9;

	public static void classInit()
	{
		AcsPerf.nativeClassInit();
	}

	public static final class AcsPerf
	{
		public int index = 0;
		public int streamType = 0;
		public int dropTab = 0;
		public int slotid = 0;
		public int trackId = 0;
		public int datalen = 0;

		public long ticks[] = new long[ACSTAB_MAX_COUNT];

		/**
		 * Copies every field except slotid, which keeps its own value; reset likewise leaves
		 * slotid unchanged.
		 */
		public void copy(final AcsPerf o)
		{
			this.index = o.index;
			this.streamType = o.streamType;
			this.dropTab = o.dropTab;
			this.trackId = o.trackId;
			this.datalen = o.datalen;

			for (int i = 0; i < this.ticks.length; ++i)
			{
				this.ticks[i] = o.ticks[i];
			}
		}

		public boolean isKeyFrame()
		{
			return streamType == AcsCore.STREAM_KEY_FRAME;
		}

		public boolean isCfgFrame()
		{
			return streamType == AcsCore.STREAM_CONFIG_FRAME;
		}

		public void reset()
		{
			index = 0;
			streamType = 0;
			dropTab = 0;
			trackId = 0;
			datalen = 0;

			for (int i = 0; i < ticks.length; ++i)
			{
				ticks[i] = 0;
			}
		}

		@Override
		public String toString()
		{
			return String.format("", index, streamType, datalen, ticks[ACSTAB_FRAME_PTS], ticks[ACSTAB_BEFORE_ENCODE], ticks[ACSTAB_AFTER_ENCODE], ticks[ACSTAB_SEND_TICK], ticks[ACSTAB_RECV_TICK],
					ticks[ACSTAB_BEFORE_DECODE], ticks[ACSTAB_AFTER_DECODE], ticks[ACSTAB_BEFORE_PRESENT], ticks[ACSTAB_AFTER_PRESENT], dropTab);
		}

		public static native void nativeClassInit();
	}

	public static void drop(int trackId, AcsPerf perf, int idx)
	{
		// Every stage from the drop point onward gets the same drop time. perf is reset after the
		// native report, so the caller can reuse it for the next frame.
		perf.dropTab = idx; // gather current slot.
		fillTicksFrom(perf, perf.dropTab); // update leaving slots.
		nativeReport(trackId, perf);
		perf.reset();
	}

	public static void markTab(AcsPerf perf, int idx)
	{
		perf.ticks[idx] = Clock.ntpTime();
	}

	private static void fillTicksFrom(AcsPerf perf, int idx)
	{
		final long clkev = Clock.ntpTime(); // clocktick to keep stable
		// Example: idx 5 sets ticks[5] through ticks[8] to one reading and leaves stages 0 to 4 as
		// they were marked.
		for (int i = idx; i < ACSTAB_MAX_COUNT; ++i)
		{
			perf.ticks[i] = clkev;
		}
	}

	public static void report(int trackId, AcsPerf perf, int idx)
	{
		fillTicksFrom(perf, idx);
		nativeReport(trackId, perf);
	}

	public static native void nativeReport(int trackId, AcsPerf perfs);
	public static native String nativeThreadCheckerPrint(int mask);
	public static native void nativeThreadCheckerUpdate(String tname, int stat);
	public static native long statsStreamingGet(String stat);
	public static native void statsStreamingPut(String stat, long val);
	public static native long statsStreamingBegin(String stat);
	public static native long statsStreamingEnd(String stat);
	public static native void statsStreamingReset();
}
