/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served).
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /**
     * Every type is drawn as a right-to-left scrolling comment.
     */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku();
    }
}
