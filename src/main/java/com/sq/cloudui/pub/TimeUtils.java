/*
 * Converts between millisecond timestamps and formatted date strings, and renders remaining-time
 * and duration text. Formatting and parsing by pattern share one SimpleDateFormat per thread,
 * which is re-patterned on each call; the time-zone overload builds its own format. The duration
 * path splits milliseconds into day, hour, minute, second and millisecond parts and joins them
 * with units picked from the app language. convertLeftTime feeds it the gap between a target time
 * and now.
 */
package com.sq.cloudui.pub;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.util.LanguageUitls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public final class TimeUtils {

    private static final String TAG = "TimeUtils";

    public static final long ONE_SECOND = 1000;
    /**
     * Unit lengths in milliseconds are evaluated in int arithmetic, and all of them fit; ONE_DAY
     * is 86,400,000.
     */
    public static final long ONE_MINUTE = 1000 * 60;
    public static final long ONE_HOUR = 1000 * 60 * 60;
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;


    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance here.
     */
    private static final ThreadLocal<SimpleDateFormat> SDF_THREAD_LOCAL = new ThreadLocal<>();

    // 默认的日期格式
    public static final String FORMAT_TEXT_DEFAULT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat getDateFormat(String pattern) {
        // The thread's instance is created on first use with the app language as its locale. Later
        // calls only applyPattern, so the locale stays whatever it was at creation, and the time
        // zone stays the default.
        SimpleDateFormat simpleDateFormat = SDF_THREAD_LOCAL.get();
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat(
                    pattern, LanguageUitls.getAppLanguage(SQApplication.getAppContext()));
            SDF_THREAD_LOCAL.set(simpleDateFormat);
        } else {
            simpleDateFormat.applyPattern(pattern);
        }
        return simpleDateFormat;
    }


    /**
     * 将时间戳转为字符串
     *
     * @param millis  毫秒时间戳
     * @param pattern 时间格式
     * @return 时间字符串
     */
    public static String millis2String(final long millis,
                                       @NonNull final String pattern) {
        return millis2String(millis, getDateFormat(pattern));
    }

    /**
     * 将时间戳转为时间字符串
     *
     * @param millis 毫秒时间戳
     * @param format 时间格式
     * @return 时间字符串
     */
    public static String millis2String(final long millis,
                                       @NonNull final DateFormat format) {
        return format.format(new Date(millis));
    }

    /**
     * 将时间字符串转为时间戳
     *
     * @param time    时间字符串
     * @param pattern 时间格式
     * @return 毫秒时间戳
     */
    public static long string2Millis(final String time,
                                     @NonNull final String pattern) {
        // Goes through the shared per-thread format, so the text is read in the default time zone.
        return string2Millis(time, getDateFormat(pattern));
    }

    /**
     * 将时间字符串转为时间戳
     */
    public static long string2Millis(final String time,
                                     @NonNull final String pattern, final TimeZone tz) {
        // A fresh format is built here so that setting the time zone never changes the shared
        // per-thread instance.
        SimpleDateFormat format = new SimpleDateFormat(pattern, LanguageUitls.getAppLanguage());
        format.setTimeZone(tz);
        return string2Millis(time, format);
    }

    /**
     * 将时间字符串转为时间戳
     *
     * @param time   时间字符串
     * @param format 时间格式
     * @return 毫秒时间戳
     */
    public static long string2Millis(final String time,
                                     @NonNull final DateFormat format) {
        try {
            // Returns -1 when the text does not match the pattern.
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 计算剩余时间
     *
     * @param dateString 目标时间  格式
     */
    public static String convertLeftTime(String dateString) {
        // Empty input and unparseable input both end as the zero-remaining text, because
        // unparseable input parses to -1, a time in the past.
        if (TextUtils.isEmpty(dateString)) {
            return ResUtil.getString(R.string.bp_ui_remaining_time_zero);
        }
        long targetMillis = TimeUtils.string2Millis(dateString, TimeUtils.FORMAT_TEXT_DEFAULT);

        return convertLeftTime(targetMillis);
    }

    /**
     * 计算剩余时间
     *
     * @param targetMillis 目标时间  时间戳
     */
    public static String convertLeftTime(long targetMillis) {
        long curMillis = System.currentTimeMillis();
        // A past target gives the zero text, while a target exactly at now still formats as
        // 0d0h0m. E.g. 2 days, 3 hours and 15 minutes ahead becomes 2d3h15m inside the left-time
        // template.
        long ms = targetMillis - curMillis;
        if (ms < 0) {
            return ResUtil.getString(R.string.bp_ui_remaining_time_zero);
        } else {
            String timeSpanText = millis2TimeSpanTextDefault(ms);
            return String.format(ResUtil.getString(R.string.bp_ui_left_time_s), timeSpanText);
        }
    }

    /**
     * 获取现在的时间
     *
     * @param pattern 日期格式
     */
    public static String getFormatDateNow(String pattern) {
        return millis2String(System.currentTimeMillis(), pattern);
    }


    /**
     * Hour转成人能看懂的文字
     */
    public static String hour2DayText(Context context, int hour) {
        // Above 24 hours the value shows whole days and drops the remainder, so 50 gives 2 days,
        // while exactly 24 stays as 24 hours.
        if (hour > 24) {
            return hour / 24 + context.getString(R.string.bp_ui_day);
        } else {
            return hour + context.getString(R.string.bp_ui_hour);
        }
    }


    /**
     * 将毫秒转成直观的长整型时间
     * <p>注：最大值为天，不会超出：[ 天：小时：分：秒：毫秒 ]</p>
     *
     * @param ms 毫秒
     * @return 长整型时间数值
     */
    public static long[] millis2DayHourMinSecMillArray(long ms) {
        // Peels off each unit by division and subtracts what was taken; e.g. 90,061,001 ms gives
        // [1, 1, 1, 1, 1]. Negative input yields negative parts.
        long day = ms / ONE_DAY;
        ms = ms - day * ONE_DAY;
        long hour = ms / ONE_HOUR;
        ms = ms - hour * ONE_HOUR;
        long minute = ms / ONE_MINUTE;
        ms = ms - minute * ONE_MINUTE;
        long second = ms / ONE_SECOND;
        ms = ms - second * ONE_SECOND;
        return new long[]{day, hour, minute, second, ms};
    }

    /**
     * 将毫秒转成时间间隔文本
     *
     * @param ms 毫秒
     */
    public static String millis2TimeSpanTextDefault(final long ms) {
        // A Chinese app language gets Chinese unit words, and any other language gets d/h/m. With
        // three units, only day, hour and minute are printed, so seconds are dropped.
        String language = LanguageUitls.getAppLanguage().getLanguage();
        String[] units;
        if ("zh".equalsIgnoreCase(language) || language.toLowerCase().contains("zh")) {
            units = new String[]{"天", "小时", "分"};
        } else {
            units = new String[]{"d", "h", "m"};
        }
        return millis2TimeSpanText(ms, units);
    }

    /**
     * 将毫秒转成时间间隔文本
     * <p>注：最大值为天，不会超出：[天,小时,分,秒,毫秒]</p>
     *
     * @param ms    毫秒
     * @param units 值的单位，单位依次为天、小时、分钟、秒、毫秒
     * @return 时间间隔文本
     */
    public static String millis2TimeSpanText(final long ms,
                                             final String[] units) {
        StringBuilder sb = new StringBuilder();
        long msTmp = ms;
        // A negative span is printed with a leading minus and then formatted from its absolute
        // value.
        if (msTmp < 0) {
            sb.append("-");
            msTmp = -msTmp;
        }
        long[] unitLen = {ONE_DAY, ONE_HOUR, ONE_MINUTE, ONE_SECOND, 1};
        long[] values = millis2DayHourMinSecMillArray(msTmp);
        for (int i = 0; i < unitLen.length; i++) {
            // Stops at the shorter of units and values, so fewer units keep only the largest
            // parts. Zero parts are still printed; e.g. 3,600,000 ms with d/h/m gives 0d1h0m.
            if (i >= units.length || i >= values.length) {
                break;
            }
            sb.append(values[i]);
            sb.append(units[i]);
        }
        return sb.toString();
    }
}
