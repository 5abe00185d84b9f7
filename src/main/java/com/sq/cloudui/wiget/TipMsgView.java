/*
 * A compound view that shows an icon together with a tip label, such as a count badge. findViews
 * binds mIconView and mTipView from the layout named by getLayoutResId. init uses both of them to
 * apply the XML icon, icon size, tip text, visibility and background, so findViews must have run
 * before it. The public setters change the icon and the tip afterwards.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;

/**
 * 展示带数字提醒的View
 */
public class TipMsgView extends BaseWidgetView {
    protected TextView mTipView;
    protected ImageView mIconView;

    public TipMsgView(@NonNull Context context) {
        this(context, null);
    }

    public TipMsgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipMsgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TipMsgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void findViews(View v) {
        mIconView = findViewById(R.id.bp_tip_icon);
        mTipView = findViewById(R.id.bp_tip_textview);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_tip_msg_view;
    }

    public TextView getTipView() {
        return mTipView;
    }

    /**
     * GONE takes the tip out of the layout, not just out of sight; showTipView restores it.
     */
    public void hideTipView() {
        mTipView.setVisibility(GONE);
    }

    protected void init(Context context, AttributeSet attrs) {
        try {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TipMsgView);
            // Missing size attributes give 0, and only sizes that are given are written to the
            // icon's layout params.
            int iconWidth = array.getDimensionPixelOffset(R.styleable.TipMsgView_iconWidth, 0);
            int iconHeight = array.getDimensionPixelOffset(R.styleable.TipMsgView_iconHeight, 0);
            Drawable icon = array.getDrawable(R.styleable.TipMsgView_iconSrc);
            String tipText = array.getString(R.styleable.TipMsgView_tipText);
            boolean showTip = array.getBoolean(R.styleable.TipMsgView_showTip, false);
            ColorStateList mTipBackgroundTint = array.getColorStateList(R.styleable.TipMsgView_tipBackgroundTint);
            Drawable mTipBackground = array.getDrawable(R.styleable.TipMsgView_tipBackground);
            // Without a tipBackground attribute, the tip gets a solid ColorDrawable, so the tint
            // below always has a drawable to act on.
            if (mTipBackground == null){
                mTipBackground = new ColorDrawable(0xFFEE3100);
            }
            // The icon's params are edited in place rather than replaced, so the other values from
            // the layout file are kept.
            ViewGroup.LayoutParams params = mIconView.getLayoutParams();
            if (icon != null) {
                mIconView.setImageDrawable(icon);
            }
            if (array.hasValue(R.styleable.TipMsgView_iconWidth)) {
                params.width = iconWidth;
            }
            if (array.hasValue(R.styleable.TipMsgView_iconHeight)) {
                params.height = iconHeight;
            }
            // The tip starts hidden unless showTip is true in XML.
            mTipView.setVisibility(showTip ? VISIBLE : GONE);
            mTipView.setBackground(mTipBackground);
            mTipView.setText(tipText);
            // SRC_IN keeps the background's opaque shape and fills it with the tint color, so a
            // rounded shape stays rounded but takes the tint's color.
            if (mTipBackgroundTint != null) {
                mTipView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                mTipView.setBackgroundTintList(mTipBackgroundTint);
            }
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setIconDrawable(Drawable iconDrawable) {
        mIconView.setImageDrawable(iconDrawable);
    }

    public void setIconDrawableTint(@ColorInt int color) {
        // Unlike the other setters, this one returns quietly if called before findViews has bound
        // the icon.
        if (mIconView == null)
            return;
        mIconView.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setIconSrc(@DrawableRes int icon) {
        mIconView.setImageResource(icon);
    }

    /**
     * The tip background becomes a solid color in place of any shape drawable set from XML.
     */
    public void setTipColor(@ColorInt int color) {
        mTipView.setBackgroundColor(color);
    }

    public void setTipText(CharSequence tipText) {
        mTipView.setText(tipText);
    }

    public void setTipText(@StringRes int tipResId) {
        mTipView.setText(tipResId);
    }

    public void showTipView() {
        mTipView.setVisibility(VISIBLE);
    }
}
