/*
 * Logs varargs messages at Android log levels under one fixed tag, behind a global switch that
 * setEnableLog flips. Each level method checks the switch, joins its arguments with buildLog and
 * passes the text to android.util.Log.
 */
package com.sq.api.core.util;

import android.util.Log;

import java.util.Arrays;

public class LogUtil
{
    private static boolean sEnableLog = true;

    private static final String TAG = "API-MODULE";

    public static void setEnableLog(boolean sEnableLog) { LogUtil.sEnableLog = sEnableLog; }


    /**
     * Prefixes each argument with a space, writes null as " null", puts a throwable's stack trace
     * on a new line, and expands arrays. Wrapping the array in an Object[] lets deepToString
     * handle primitive arrays too, and the outer brackets are then cut, so int[]{1,2} prints as "
     * [1, 2]". For d("id", 7) the text is " id 7".
     */
    private static String buildLog(Object... msgs)
    {
        StringBuilder sb = new StringBuilder();
        for(Object msg : msgs)
        {
            if(msg == null)
            {
                sb.append(" null");
            }
            else if(msg instanceof Throwable)
            {
                sb.append("\n");
                sb.append(getStackTraceString((Throwable) msg));
            }
            else if(msg.getClass().isArray())
            {
                sb.append(" ");
                String arr = Arrays.deepToString(new Object[]{msg});
                sb.append(arr.substring(1, arr.length() - 1));
            }
            else
            {
                sb.append(" ");
                sb.append(msg);
            }
        }
        return sb.toString();
    }

    public static void d(Object... msgs)
    {
        if(!sEnableLog)
        {
            return;
        }
        Log.d(TAG, buildLog(msgs));
    }

    public static void e(Object... msgs)
    {
        if(!sEnableLog)
        {
            return;
        }
        Log.e(TAG, buildLog(msgs));
    }

    public static void error(String tag,String msg)
    {
        if(!sEnableLog)
        {
            return;
        }

        // The tag is not used as the Android log tag; it becomes the first word of the message, so
        // error("A", "b") logs " A b" under API-MODULE.
        e(tag,msg);
    }

    public static String getStackTraceString(Throwable tr)
    {
        return Log.getStackTraceString(tr);
    }

    public static void i(Object... msgs)
    {
        if(!sEnableLog)
        {
            return;
        }
        Log.i(TAG, buildLog(msgs));
    }

    public static void info(String tag,String msg)
    {
        if(!sEnableLog)
        {
            return;
        }

        i(tag, msg);
    }

    public static void v(Object... msgs)
    {
        if(!sEnableLog)
        {
            return;
        }
        Log.v(TAG, buildLog(msgs));
    }

    public static void w(Object... msgs)
    {
        if(!sEnableLog)
        {
            return;
        }
        Log.w(TAG, buildLog(msgs));
    }

}
