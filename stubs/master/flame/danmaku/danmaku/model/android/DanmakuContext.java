/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served): the settings of a danmaku
 * view, holding the factory its comments come from.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }
}
