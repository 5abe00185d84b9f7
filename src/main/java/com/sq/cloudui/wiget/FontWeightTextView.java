/*
 * A text view that applies a numeric font weight, from XML or from code, on any API level. On
 * construction it reads the weight from android:textFontWeight, or from the view's own
 * textFontWeight attribute when that is absent. It then builds the typeface through
 * createWeighted, which passes real weights through on Android P and above and falls back to bold
 * or normal below.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sq.cloudui.R;

public class FontWeightTextView extends AppCompatTextView {

    public FontWeightTextView(@NonNull Context context) {
        // The one- and two-argument constructors chain down to the three-argument one. Every
        // construction path therefore runs init exactly once, with defStyleRes 0.
        this(context, null);
    }

    public FontWeightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontWeightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        compatAndroidPFontWeight(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * android p 以下兼容 android p font weight
     */
    public void compatAndroidPFontWeight(Context context,
                                         AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray array = null;

        Typeface typeface = getTypeface() != null ? getTypeface() : Typeface.DEFAULT;

        // The fallback weight follows the current typeface: a bold typeface gives 700, anything
        // else gives 400. This fallback is used when neither attribute is set.
        int defaultFontWeight = typeface.isBold() ? 700 : 400;
        // -1 means "not set". It is also the value left behind if reading the TextAppearance
        // attributes throws.
        int fontWeight = -1;

        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance, defStyleAttr, defStyleRes);
            fontWeight = array.getInt(R.styleable.TextAppearance_android_textFontWeight, -1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }

        // The custom attribute is read only when the platform attribute is missing. For example, a
        // custom textFontWeight of 500 with no android:textFontWeight gives 500.
        if (fontWeight == -1) {
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.FontWeightTextView, defStyleAttr, defStyleRes);
                defaultFontWeight = array.getInt(R.styleable.FontWeightTextView_textFontWeight, defaultFontWeight);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                array.recycle();
            }
            fontWeight = defaultFontWeight;
        }

        // Below Android P the weight maps to bold (600 and up) or normal. The italic style of the
        // current typeface is kept.
        setTypeface(createWeighted(typeface, fontWeight, typeface.isItalic()));
    }

    /**
     * Keeps the italic style of the current typeface, and applies the weight with the same API
     * split as construction.
     */
    public void setTextFontWeight(@IntRange(from = 1, to = 1000) int textFontWeight) {
        Typeface typeface = getTypeface();
        setTypeface(createWeighted(typeface, textFontWeight, typeface.isItalic()));
    }

    /**
     * On P and above, the weight and italic flag go straight to Typeface.create. Below P, a weight
     * of 500 gives NORMAL and 600 gives BOLD, either one OR-ed with ITALIC when italic is set.
     */
    private static Typeface createWeighted(Typeface typeface, int weight, boolean italic) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Typeface.create(typeface, weight, italic);
        }
        return Typeface.create(typeface, (weight >= 600 ? Typeface.BOLD : Typeface.NORMAL) | (italic ? Typeface.ITALIC : 0));
    }
}
