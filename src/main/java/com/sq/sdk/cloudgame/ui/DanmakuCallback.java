/*
 * Handles the danmaku view's draw callbacks. When preparation finishes, it marks the bus as
 * prepared, starts the view and launches a background DanmakuSpawner thread. The other callbacks
 * do nothing.
 */
package com.sq.sdk.cloudgame.ui;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DanmakuCallback implements DrawHandler.Callback {

    public final DownloadEventBus bus;

    public DanmakuCallback(DownloadEventBus bus) {
        this.bus = bus;
    }

    @Override // master.flame.danmaku.controller.DrawHandler.Callback
    public void prepared() {
        DownloadEventBus.setPrepared(this.bus, true);
        this.bus.danmakuView.start();

        // Each prepared() call starts another spawner thread, which keeps running until
        // bus.running turns false.
        new Thread(new DanmakuSpawner(this.bus)).start();
    }

    @Override // master.flame.danmaku.controller.DrawHandler.Callback
    public void updateTimer(DanmakuTimer timer) {
    }

    @Override // master.flame.danmaku.controller.DrawHandler.Callback
    public void danmakuShown(BaseDanmaku danmaku) {
    }

    @Override // master.flame.danmaku.controller.DrawHandler.Callback
    public void drawingFinished() {
    }
}
