/*
 * Builds clickable link text from a template: each added link, in the order added, replaces the
 * next occurrence of a marker string, and then gets its URLSpan over the inserted text. The
 * builder collects the entries, build() does every replacement before it attaches any span, and
 * apply() puts the result on a TextView so the spans react to taps.
 */
package com.sq.cloudui.wiget.spannable;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 描述：TextView 超链接工具类，用来快速创建链接文本
 */
public class LinkTextSpannableUtil {

    /**
     * markText is the placeholder substring; each occurrence in templateText is used up by one
     * link, from left to right.
     */
    public static LinkTextSpannableBuilder from( String templateText, String markText) {
        return new LinkTextSpannableBuilder(templateText, markText);
    }

    public static void apply(TextView textView, Spannable spannable) {
        // Clickable spans only receive taps under a LinkMovementMethod; one that is already set,
        // including a subclass, is kept.
        if (!(textView.getMovementMethod() instanceof LinkMovementMethod)) {
            textView.setMovementMethod(new LinkMovementMethod());
        }
        // Hides the colored highlight drawn behind a link while it is pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannable);
    }

    private static class LinkTextEntity {

        public String content;

        public String url;

        /**
         * Start of the inserted content in the built text, or -1 when no marker was left for this
         * entry; only entries with a start get a span.
         */
        private int startIndex = -1;

        private final URLSpan urlSpan;

        public LinkTextEntity(URLSpan span, String content) {
            this.url = span.getURL();
            this.urlSpan = span;
            this.content = content;
        }
    }

    public static class LinkTextSpannableBuilder {

        private ArrayList<LinkTextEntity> linkTextList;

        private String templateText;
        private String markText;

        public LinkTextSpannableBuilder(String content, String markText) {
            this.templateText = content;
            this.markText = markText;
            this.linkTextList = new ArrayList<>();
        }

        /**
         * 添加链接文本到模版文本中
         *
         * @param linkText
         * @param url
         * @return
         */
        public LinkTextSpannableBuilder addLinkText(String linkText, String url) {
            // Wraps the URL in a plain URLSpan; the other overload takes a styled span such as
            // LinkSpan.
            return addLinkText(linkText, new URLSpan(url));

        }

        /**
         * 链接文本到模版文本中
         *
         * @param linkText
         * @param urlSpan
         * @return
         */
        public LinkTextSpannableBuilder addLinkText(String linkText, URLSpan urlSpan) {
            linkTextList.add(new LinkTextEntity(urlSpan, linkText));
            return this;
        }

        /**
         * 构建Spanable
         *
         * @return
         */
        public SpannableStringBuilder build() {
            SpannableStringBuilder result = new SpannableStringBuilder(templateText);
            // 替换所有文本和设置链接
            int lastIndex = 0;
            for (int i = 0; i < linkTextList.size(); i++) {
                LinkTextEntity linkText = linkTextList.get(i);
                // Searching the updated text from lastIndex skips content already inserted.
                // Example: template "see # and #", marker "#", links "A" then "B": the first match
                // at 4 gives "see A and #" and lastIndex 5, and the second match at 10 gives "see
                // A and B".
                int startIndex = result.toString().indexOf(markText, lastIndex);
                if (startIndex != -1) {
                    linkText.startIndex = startIndex;
                    // The next search starts right at the end of the inserted content. Example:
                    // mark at 5 and content "abc" (3) give 5 + 3 = 8.
                    lastIndex = startIndex + linkText.content.length();
                    result.replace(startIndex, startIndex + markText.length(),
                            linkText.content);
                }
            }
            // Spans are attached only after every replacement is done. Later replacements always
            // lie at or past lastIndex, so the start indexes recorded earlier still point at their
            // content.
            for (int i = 0; i < linkTextList.size(); i++) {
                LinkTextEntity linkText = linkTextList.get(i);
                if (linkText.startIndex != -1) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is later
                    // inserted at either edge of the link.
                    result.setSpan(linkText.urlSpan, linkText.startIndex,
                            linkText.startIndex + linkText.content.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return result;
        }

        /**
         * 将TemplateText应用到给定的TextView上面
         *
         * @param textView
         */
        public void applyWith(TextView textView) {
            // Builds anew on each call, so links added later show up on the next apply.
            LinkTextSpannableUtil.apply(textView, build());
        }
    }
}
