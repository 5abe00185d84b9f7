/*
 * Singleton that wraps plain text with line breaks in an HTML template loaded lazily from the app
 * assets. It fills the template's empty title and body with the given values. Text that already
 * contains a closing html tag, or any call made after the template fails to load, returns the text
 * unchanged.
 */
package com.sq.cloudui.pub;

import android.util.Log;

import com.sq.cloudui.app.SQApplication;

import java.io.IOException;
import java.util.regex.Matcher;

public class HtmlTemplateMan {

    private static final String TAG = "HtmlTemplateMan";

    /**
     * Stays null until the asset is read. After a failed read it remains null, so each later call
     * tries again.
     */
    private String templateBreakLine;

    /**
     * Holder idiom: JVM class initialisation creates INSTANCE lazily on the first getInstance
     * call, and does so only once.
     */
    private static final class Single {
        private static final HtmlTemplateMan INSTANCE = new HtmlTemplateMan();
    }

    public static HtmlTemplateMan getInstance() {
        return Single.INSTANCE;
    }

    private void lazyLoadTemplateBreak() {
        if (this.templateBreakLine != null) {
            return;
        }
        try {
            // readToString returns null on a read error, which also leaves the field null.
            this.templateBreakLine = IOUtil.readToString(SQApplication
                    .getAppContext()
                    .getAssets()
                    .open("template/break_template.html"));
        } catch (IOException e) {
            com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 用一个模板类包裹带换行的文本处理为HTML, 并进行封装到以前的Html里面处理.
     *
     * @param title           标题
     * @param breakLineString 带换行文本
     * @return HTML标签文本
     */
    public String wrapBreakLineHtmlIfNeed(String title, String breakLineString) {
        if (title == null) {
            title = "";
        }
        if (breakLineString == null) {
            breakLineString = "";
        }

        // Nulls were already turned into "", so this check and the fallbacks below never see null.
        if (breakLineString.trim().contains("</html>")) {
            return breakLineString;
        }

        lazyLoadTemplateBreak();

        if (this.templateBreakLine == null) {
            return breakLineString;
        }

        // Only the first title and body whose content is empty or whitespace are filled.
        // quoteReplacement keeps "$" and "\" in the text literal instead of being read as group
        // references.
        return this.templateBreakLine
                .replaceFirst("<title>\\s*</title>", Matcher.quoteReplacement(String.format("<title>%s</title>", title)))
                .replaceFirst("<body>\\s*</body>", Matcher.quoteReplacement(String.format("<body>%s</body>", breakLineString)));
    }

}
