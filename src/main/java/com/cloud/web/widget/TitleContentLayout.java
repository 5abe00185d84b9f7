/*
 * Inflates a title bar (back icon plus title text) and a content frame into this LinearLayout,
 * then applies optional XML attributes for title text, color, size and back icon visibility.
 * Callers add their own views to the frame from getContentContainer and adjust the bar through the
 * setters. Every constructor runs init, so the child views exist before any setter is called.
 */
package com.cloud.web.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cloud.libweb.R;

public class TitleContentLayout extends LinearLayout {
    private ImageView backIcon;
    private TextView titleText;
    private FrameLayout titleBarContainer;
    private FrameLayout contentContainer;

    public TitleContentLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public TitleContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflating with this as the root adds the layout's views as children, which is why
     * findViewById searches this view. Attributes are read only when inflating from XML; the
     * context-only constructor keeps the layout's defaults.
     */
    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.layout_web_container, this);
        this.titleBarContainer = this.findViewById(R.id.web_title_bar_container);
        this.backIcon = this.findViewById(R.id.web_icon_title_back);
        this.titleText = this.findViewById(R.id.web_tv_title_text);
        this.contentContainer = this.findViewById(R.id.web_content_container);
        if (attrs != null) {
            try {
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleContentLayout);
                String titleText = ta.getString(R.styleable.TitleContentLayout_titleText);
                ColorStateList textColor = ta.getColorStateList(R.styleable.TitleContentLayout_titleTextColor);
                // -1 means "not set", so only an explicit size overrides the default. It is
                // applied as pixels because getDimensionPixelSize already converted it: 18sp at
                // scale 2 gives 36 px, which is set as 36 px.
                int titleTextSize = ta.getDimensionPixelSize(R.styleable.TitleContentLayout_titleTextSize, -1);
                // The back icon shows unless the attribute is explicitly false.
                boolean showBackIcon = ta.getBoolean(R.styleable.TitleContentLayout_showBackIcon, true);

                // Runs even when the attribute is absent; getString then returns null and the
                // title becomes empty.
                this.titleText.setText(titleText);
                if (textColor != null) {
                    this.titleText.setTextColor(textColor);
                }

                if (titleTextSize != -1) {
                    this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }
                this.backIcon.setVisibility(showBackIcon ? View.VISIBLE : View.GONE);

                ta.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    public void setOnIconTitleBarBackClickListener(OnClickListener listener) {
        this.backIcon.setOnClickListener(listener);
    }

    public void setTitleBar(String text) {
        this.titleText.setText(text);
    }

    public void setTitleBarBackImage(@DrawableRes int resId) {
        this.backIcon.setImageResource(resId);
    }

    public void setTitleBarBackVisible(boolean visible) {
        this.backIcon.setVisibility(visible ? VISIBLE : GONE);
    }

}
