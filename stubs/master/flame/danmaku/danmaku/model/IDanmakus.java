/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served): the comments a parser gives.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
