/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served): one comment and the time it
 * appears at.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public CharSequence text;
    public int padding;
    public float textSize;
    public boolean isLive;
    public int textColor;
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
