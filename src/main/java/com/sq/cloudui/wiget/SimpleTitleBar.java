/*
 * Builds a title bar by inflating a layout that holds a back button and a title text, then styles
 * them from XML attributes read once in initView. The public setters change the title text,
 * back-icon visibility, click handling and top padding afterwards. Top padding can come from the
 * paddingTopStatusBarHeight flag or from the fitTopSystemUi mode; both are applied in order during
 * construction, so the mode is applied last.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.BarUtils;

/**
 * 简单的TitleBar，带返回按钮和标题
 */
public class SimpleTitleBar extends FrameLayout {
    private ViewGroup mBpSimpleTitleBar; // 根布局
    private TextView mBpSimpleTitleBarBack;
    private TextView mBpSimpleTitleBarName;
    /**
     * Value of the fitTopSystemUi attribute: 1 pads the top by the status bar height, 2 prefers
     * the window's top inset, and any other value adds no padding of its own.
     */
    private int mTopSystemUiValue;

    public SimpleTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public SimpleTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor passes its defaults down to this one, so initView runs exactly
     * once per instance.
     */
    public SimpleTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // The layout is inflated with this view as its parent, so the returned view is this
        // FrameLayout and the lookups below search its new children.
        View view = View.inflate(context, R.layout.bp_simple_title_bar, this);
        mBpSimpleTitleBar = view.findViewById(R.id.bp_simple_title_bar);
        mBpSimpleTitleBarBack = view.findViewById(R.id.bp_simple_title_bar_back);
        mBpSimpleTitleBarName = view.findViewById(R.id.bp_simple_title_bar_name);
        // 进行自定义属性的接收
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBar);
        String titleText = typedArray.getString(R.styleable.SimpleTitleBar_titleText);
        ColorStateList titleTextColor = typedArray.getColorStateList(R.styleable.SimpleTitleBar_titleTextColor);
        ColorStateList backIconTint = typedArray.getColorStateList(R.styleable.SimpleTitleBar_backIconTint);
        // A default of 0 means the layout's own text size is kept; the value is already in pixels,
        // which is why it is applied with COMPLEX_UNIT_PX.
        float titleTextSize = typedArray.getDimension(R.styleable.SimpleTitleBar_titleTextSize, 0);
        boolean showBackIcon = typedArray.getBoolean(R.styleable.SimpleTitleBar_showBackIcon, true);
        boolean paddingTopStatusBarHeight = typedArray.getBoolean(R.styleable.SimpleTitleBar_paddingTopStatusBarHeight, false);
        mTopSystemUiValue = typedArray.getInt(R.styleable.SimpleTitleBar_fitTopSystemUi, 0);
        // The TypedArray is recycled only after every attribute has been copied into locals.
        typedArray.recycle();

        mBpSimpleTitleBarName.setText(titleText);
        if (titleTextColor != null) {
            mBpSimpleTitleBarName.setTextColor(titleTextColor);
        }

        if (titleTextSize != 0) {
            mBpSimpleTitleBarName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // The superclass constructor has already applied any XML background, so white is only a
        // fallback when none was given.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        if (backIconTint != null) {
            TextViewCompat.setCompoundDrawableTintList(mBpSimpleTitleBarBack, backIconTint);
        }

        showBackIcon(showBackIcon);
        // This runs before the fitTopSystemUi check below, so mode 2 can replace the top padding
        // set here.
        setPaddingTopStatusBarHeight(paddingTopStatusBarHeight);

        if (mTopSystemUiValue == 1) {
            setPaddingTopStatusBarHeight(true);
        } else if (mTopSystemUiValue == 2) {
            // 优先使用窗口insets的顶部高度作为内边距
            int statusBarHeight = BarUtils.getStatusBarHeight();
            // getRootWindowInsets needs API 23; on older devices, or when no insets are available
            // yet, the height from BarUtils is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets rootWindowInsets = getRootWindowInsets();
                if (rootWindowInsets != null) {
                    statusBarHeight = rootWindowInsets.getSystemWindowInsetTop();
                }
            }
            // Only the top padding changes; left, right and bottom keep their current values.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * 设置返回按钮点击监听
     *
     * @param l 回调
     */
    public void setBackIconClickListener(OnClickListener l) {
        // The listener is set on the back TextView only, not on the whole bar.
        mBpSimpleTitleBarBack.setOnClickListener(l);
    }

    /**
     * 是否设置状态栏内边距
     */
    public void setPaddingTopStatusBarHeight(boolean isPaddingTopStatusBar) {
        // Passing false leaves the current top padding as it is; it does not remove padding added
        // earlier.
        if (isPaddingTopStatusBar) {
            // 添加内边距防止TitleBar被状态栏遮盖
            setPadding(getPaddingLeft(), BarUtils.getStatusBarHeight(), getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * 设置标题文本
     *
     * @param resId String资源id
     */
    public void setTitleText(@StringRes int resId) {
        mBpSimpleTitleBarName.setText(resId);
    }

    /**
     * 设置标题文本
     *
     * @param title 标题文本
     */
    public void setTitleText(CharSequence title) {
        mBpSimpleTitleBarName.setText(title);
    }

    /**
     * 显示或者不显示返回图标
     *
     * @param is 是否显示
     */
    public void showBackIcon(boolean is) {
        // GONE rather than INVISIBLE, so a hidden back icon takes up no layout space.
        int visibility = is ? VISIBLE : GONE;
        mBpSimpleTitleBarBack.setVisibility(visibility);
    }
}
