/*
 * URLSpan variant that draws its link in a color fixed at construction and keeps that color when
 * the span is written to and read back from a Parcel.
 */
package com.sq.cloudui.wiget.spannable;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;

/**
 * 描述：自定义LinkSpan用于支持不同颜色或不同样式的超链接
 */
public class LinkSpan extends URLSpan {

    private int textColor;

    public LinkSpan(String url, int textColor) {
        super(url);
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setLinearText(true);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(textColor);
    }

    public LinkSpan(@NonNull Parcel src) {
        super(src);
        // The color is read after the base constructor has read the URL, the same order
        // writeToParcel writes them in.
        textColor = src.readInt();
    }
}
