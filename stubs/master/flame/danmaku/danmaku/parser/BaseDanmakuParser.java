/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served): gives the comments a view
 * starts with.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
