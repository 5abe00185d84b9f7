/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served): an empty comment set.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
