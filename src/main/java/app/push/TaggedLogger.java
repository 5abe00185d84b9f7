package app.push;

import android.util.Log;

/**
 * Logging is off until setEnabled(true) is called. The minimum level starts at DEBUG, so verbose messages
 * are dropped unless setMinLevel lowers it.
 */
public class TaggedLogger {
    private int minLevel = Log.DEBUG;
    private String tag;
    private boolean enabled = false;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void debug(Object... objects) {
        println(Log.DEBUG, this.tag, objects);
    }

    public void println(int priority, String tag, Object... objects) {
        if (objects == null)return;
        // A null varargs array and a disabled logger both return before any message string is
        // built.
        if (!enabled)return;
        if (priority < minLevel)return;

        Log.println(priority, tag, Logs.buildMessage(objects));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public void warn(Object... objects) {
        println(Log.WARN, this.tag, objects);
    }
}
