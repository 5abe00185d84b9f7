/*
 * A background loop that keeps posting randomly chosen bus messages as live danmaku on the bus's
 * view until bus.running becomes false, pausing between posts.
 */
package com.sq.sdk.cloudgame.ui;

import java.util.Random;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuSpawner implements Runnable {

    public final DownloadEventBus bus;

    public DanmakuSpawner(DownloadEventBus bus) {
        this.bus = bus;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (this.bus.running) {
            BaseDanmaku danmaku;
            int max_seconds;
            Random r = new Random();
            // The message list must not be empty, since nextInt throws when its bound is zero.
            int n = r.nextInt(this.bus.messages.size());
            String msg = this.bus.messages.get(n);
            // running is checked again so that a stop seen after selection skips the post.
            if (this.bus.running) {
                danmaku = this.bus.danmakuContext.mDanmakuFactory.createDanmaku(1);
                danmaku.text = msg;
                danmaku.padding = 6;
                danmaku.textSize = 56.0F;
                danmaku.isLive = true;
                danmaku.textColor = -1;
                danmaku.setTime(this.bus.danmakuView.getCurrentTime());
                this.bus.danmakuView.addDanmaku(danmaku);
            }
            // The pause in milliseconds reuses the random index: index 3 gives 503 ms, so delays
            // run from 500 up to 499 plus the list size.
            max_seconds = n + 500;
            try {
                Thread.sleep(max_seconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
