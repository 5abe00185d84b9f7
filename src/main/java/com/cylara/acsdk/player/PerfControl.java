/*
 * Decides per frame whether to play or drop it from its latency and configured thresholds, and
 * paces rendering. caclRenderBufferNum estimates from each sample's timestamps how many frames
 * should be buffered, renderBuffering waits for the queue to reach that count, and
 * controlRenderInterval sleeps so frames are spaced by renderInterval. All three share
 * RenderPerformance, and buffering stays off until controlRenderInterval has stamped a first
 * render tick.
 */
package com.cylara.acsdk.player;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.Log;

import java.util.concurrent.BlockingQueue;

public final class PerfControl {
    private static final String TAG = "PerfControl";

    private AcsConfigEx.AcsCfgPerformance mPerformanceCfg = null;
    private MediaInfo mMediaInfo = null;

    private long mAudioDropFrameTick = 0;
    private RenderPerformance mRenderPerformance = null;

    /**
     * Mutable pacing state: last render time, the smallest observed timestamp delta used as
     * baseline, the target buffer count, and the render interval in ms.
     */
    public static class RenderPerformance {
        private static final int kMaxBufferingNum = 6;
        private static final int kMaxAllowedLatency = 200; // ms
        private static final int kMaxWaitingTime = 100; // ms

        private long lastRenderTick;
        private long timeSyncDelta;
        private int bufferNum;
        private long renderInterval; // default

        private RenderPerformance() {
            lastRenderTick = 0;
            timeSyncDelta = 0;
            bufferNum = 0;
            renderInterval = 33;
        }
    }

    public PerfControl() {
        mPerformanceCfg = AcsConfigEx.getCfgPerformance();
        mMediaInfo = IPlayer.player().getProfile(AcsConst.DOWNLINK);

        mRenderPerformance = new RenderPerformance();

        // With no profile or an fps of 0 or less the 33 ms default stays; otherwise integer
        // division, e.g. 30 fps gives 33 ms and 60 fps gives 16 ms.
        if (mMediaInfo != null) {
            int fps = mMediaInfo.fps;
            if (fps > 0) {
                mRenderPerformance.renderInterval = (1000 / fps);
            }
        }
    }

    private boolean checkVideoPlayable(FrameSample sample, int latency) {
        // Frames whose perf.streamType is 2 are always dropped, before latency is checked.
        if (sample.perf.streamType == 2) {
            return false;
        }

        // 延迟过大, 直接drop
        if (latency > mPerformanceCfg.vDirectDropThreshold) {
            return false;
        }

        return true;
    }

    private boolean checkAudioPlayable(FrameSample sample, int latency) {
        boolean bPlayable = true;

        // 延迟过大, 直接drop
        if (latency > mPerformanceCfg.aDirectDropThreshold) {
            bPlayable = false;

            mAudioDropFrameTick = System.currentTimeMillis();
        }
        // 延迟较大, 周期性drop
        else if (latency > mPerformanceCfg.aPeriodicDropThreshold) {
            long curTick = System.currentTimeMillis();
            // Between the two thresholds at most one frame is dropped per aPeriodicDropInterval;
            // e.g. with 1000 ms, a frame 400 ms after the last drop plays.
            if (curTick - mAudioDropFrameTick > mPerformanceCfg.aPeriodicDropInterval) {
                mAudioDropFrameTick = curTick;
                bPlayable = false;
            }
        }
        return bPlayable;
    }

    public boolean checkPlayable(FrameSample sample, int latency) {
        // trackId 1 goes to the audio rules, 2 to the video rules; any other track always plays.
        if (sample.trackId == 1) {
            return checkAudioPlayable(sample, latency);
        } else if (sample.trackId == 2) {
            return checkVideoPlayable(sample, latency);
        }

        return true;
    }

    /**
     * 根据时间戳调节渲染间隔
     */
    public void controlRenderInterval() {
        // Pacing applies only while buffering is active and after a first render; e.g. last render
        // at t, interval 33 ms, now t+10 gives a 23 ms sleep, while a late frame renders at once.
        if (mRenderPerformance.bufferNum > 0 && mRenderPerformance.lastRenderTick != 0) {
            long realInterval = mRenderPerformance.lastRenderTick + mRenderPerformance.renderInterval -
                    System.currentTimeMillis();
            Log.debug(TAG, "bufferNum = %d, realInterval = %d", mRenderPerformance.bufferNum, realInterval);
            if (realInterval > 0) {
                try {
                    Thread.sleep(realInterval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        mRenderPerformance.lastRenderTick = System.currentTimeMillis();
    }

    /**
     * 等待渲染缓冲区填充到 bufferNum, 最多等待 kMaxWaitingTime
     */
    public boolean renderBuffering(BlockingQueue queue) {
        // Polls every 3 ms with a 100 ms budget, about 34 polls, until the queue holds bufferNum
        // items; returns true whenever buffering is active, even after a timeout or interrupt.
        if (mRenderPerformance.bufferNum > 0) {
            int tryWaitingTime = RenderPerformance.kMaxWaitingTime;
            do {
                if (queue.size() >= mRenderPerformance.bufferNum) {
                    break;
                }
                tryWaitingTime -= 3;
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } while (tryWaitingTime > 0);
            return true;
        } else {
            return false;
        }
    }

    public void caclRenderBufferNum(FrameSample sample) {
        if (mRenderPerformance.lastRenderTick == 0) { // 尚未渲染
            return;
        }

        // 以最小的 delta 值作为基准
        long delta = sample.perf.ticks[4] - sample.perf.ticks[0];

        // A baseline of 0 counts as unset and takes this sample's delta; afterwards only smaller
        // deltas replace it, so the excess below is never negative.
        if (mRenderPerformance.timeSyncDelta == 0 || delta < mRenderPerformance.timeSyncDelta) {
            mRenderPerformance.timeSyncDelta = delta;
        }

        delta -= mRenderPerformance.timeSyncDelta;
        int buffNum;
        // An excess of 200 ms or more caps at 6 frames; below that it converts to frames, e.g. 100
        // ms at 30 fps gives 100 * 30 / 1000 = 3, while 20 ms gives 0.
        if (delta >= RenderPerformance.kMaxAllowedLatency) {
            buffNum = RenderPerformance.kMaxBufferingNum;
        } else {
            buffNum = mMediaInfo != null ? (((int) delta) * mMediaInfo.fps / 1000)
                    : (int) (delta / mRenderPerformance.renderInterval);
        }

        if (buffNum > 0) {
            Log.debug(TAG, "delta = %d, buffNum = %d.", delta, buffNum);
        }

        // The count jumps up to any larger estimate at once but decays by only one per sample when
        // the estimate is 0, so bursts of lag keep buffering on for several frames.
        if (mRenderPerformance.bufferNum > 0) {
            if (buffNum > 0) {
                if (mRenderPerformance.bufferNum < buffNum) {
                    mRenderPerformance.bufferNum = buffNum;
                }
            } else if (mRenderPerformance.bufferNum > 0) {
                // 周期逐渐减少缓冲区容量
                mRenderPerformance.bufferNum -= 1;
            }
        } else {
            if (buffNum > 0) {
                mRenderPerformance.bufferNum = buffNum;
            }
        }
    }
}
