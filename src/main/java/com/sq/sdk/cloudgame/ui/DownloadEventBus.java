/*
 * Wraps a danmaku view. The constructor wires its callback and click listener and prepares it with
 * an empty comment list. stop() clears the running flag and releases the view, but only once it
 * has been marked prepared.
 */
package com.sq.sdk.cloudgame.ui;

import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The live comments (danmaku) over the player: once the view is prepared, DanmakuSpawner keeps
 * sending a random one of {@link #messages} across it until {@link #stop()}.
 */
public class DownloadEventBus {
    public final IDanmakuView danmakuView;
    public final DanmakuContext danmakuContext = DanmakuContext.create();
    public final List<String> messages;
    /**
     * Volatile, so the write made by stop() is seen by reads on other threads.
     */
    public volatile boolean running = true;
    private boolean prepared;

    public DownloadEventBus(DanmakuView view, List<String> messages) {
        this.danmakuView = view;
        this.messages = messages;
        view.setCallback(new DanmakuCallback(this));
        view.setOnClickListener(new NoopClickListener(this));
        // The parser returns an empty Danmakus, so the view starts with no comments.
        view.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
    }

    /**
     * Only this method sets prepared; until it is called with true, stop() leaves the view
     * unreleased.
     */
    public static void setPrepared(DownloadEventBus bus, boolean prepared) {
        bus.prepared = prepared;
    }

    public void stop() {
        running = false;
        if (prepared) {
            danmakuView.release();
        }
    }
}
