/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served).
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Holds only part of DanmakuFlameMaster's view interface, the calls used here.
 */
public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void start();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void release();
}
