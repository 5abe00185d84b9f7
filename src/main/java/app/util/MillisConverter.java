/*
 * Truncates milliseconds to whole seconds, keeping -1 as -1 instead of 0.
 */
package app.util;

public abstract class MillisConverter {
    public static int toSeconds(int millis) {
        return millis == -1 ? -1 : millis / 1000;
    }
}
