/*
 * Static front end for push logging. Every call goes to one TaggedLogger tagged "JPLog", which
 * prints nothing until setEnabled(true). TaggedLogger calls back into buildMessage to turn the
 * varargs into the printed text.
 */
package app.push;

import android.util.Log;

import java.util.Arrays;

public abstract class Logs {
    private static final TaggedLogger logger = new TaggedLogger("JPLog");

    static String buildMessage(Object[] objects) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Object object : objects) {
            if (object == null) {
                // Null arguments print as " null", so each argument still gets its leading space.
                stringBuilder.append(" null");
            } else if (object instanceof Throwable) {
                // Throwables start on a new line with their full stack trace instead of a leading
                // space.
                stringBuilder.append("\n").append(Log.getStackTraceString((Throwable) object));
            } else if (object.getClass().isArray()) {
                stringBuilder.append(" ");
                if (object instanceof Object[]) {
                    stringBuilder.append(Arrays.toString((Object[]) object));
                } else {
                    // 基本类型数组：借助 deepToString 格式化后去掉外层括号
                    String wrapped = Arrays.deepToString(new Object[]{object});
                    // For an int[] {1, 2}, deepToString gives "[[1, 2]]", and taking characters 1
                    // to length-1 leaves "[1, 2]".
                    stringBuilder.append(wrapped, 1, wrapped.length() - 1);
                }
            } else {
                stringBuilder.append(" ").append(object);
            }
        }

        return stringBuilder.toString();
    }

    public static void debug(Object... objects) {
        logger.debug(objects);
    }

    public static void setEnabled(boolean enabled) {
        logger.setEnabled(enabled);
    }

    /**
     * Lowest android.util.Log priority that is printed (3 = DEBUG).
     */
    public static void setLevel(int minLevel) {
        logger.setMinLevel(minLevel);
    }

    public static void warn(Object... objects) {
        logger.warn(objects);
    }
}
