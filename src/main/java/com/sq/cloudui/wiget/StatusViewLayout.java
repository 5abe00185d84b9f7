/*
 * Switches a container between empty-data, no-network, loading, custom and hidden states, and
 * records the current one in mCurrStatus. The empty, no-network and custom states share a single
 * image-and-text child, which is filled with the matching icon and text before it is shown;
 * loading uses a separate child. Each show method reveals one child of the status container, hides
 * the other children through showStateViewMutex, and then records the state, which also makes the
 * whole layout visible or gone. The initial texts, icons and state come from XML attributes, with
 * built-in defaults when an attribute is absent.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;

public class StatusViewLayout extends BaseWidgetView {
    /**
     * The curr_state attribute is read as an int and matched against these values in
     * refreshStatus; STATE_HIDE also hides the layout itself.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_NO_NET = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_HIDE = -1;
    /**
     * Private, so callers reach this state only through showCustomStatus. refreshStatus has no
     * case for it and leaves the custom view as it is.
     */
    private static final int STATE_CUSTOM = 3;
    private ViewGroup mStatusContainer;
    private View mPageRootDataLayout;
    private View mPageRootLoadingLayout;
    private ImageView mIvPageStateImg;
    private TextView mTvPageStateText;
    private int mEmptyStateIconId;
    private int mNoNetStateIconId;
    private CharSequence mEmptyStateText;
    private CharSequence mNoNetStateText;
    private int mCurrStatus;

    public StatusViewLayout(@NonNull Context context) {
        super(context);

        initAttr(context, null);
    }

    public StatusViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttr(context, attrs);
    }

    public StatusViewLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttr(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StatusViewLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttr(context, attrs);
    }

    /**
     * 读取 属性
     *
     */
    private void initAttr(Context context, @Nullable AttributeSet attrs) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusViewLayout);

            // Missing texts fall back to the library strings and missing icons to the library
            // mipmaps, and a missing curr_state means STATE_EMPTY.
            mEmptyStateText = typedArray.getText(R.styleable.StatusViewLayout_state_empty_text);
            if (mEmptyStateText == null) {
                mEmptyStateText = context.getText(R.string.bp_ui_empty_content_tip);
            }
            mNoNetStateText = typedArray.getText(R.styleable.StatusViewLayout_state_nonet_text);
            if (mNoNetStateText == null) {
                mNoNetStateText = context.getText(R.string.bp_ui_net_work_error_default_text);
            }
            mEmptyStateIconId = typedArray.getResourceId(R.styleable.StatusViewLayout_state_empty_icon, R.mipmap.bp_ic_empty_page_img);
            mNoNetStateIconId = typedArray.getResourceId(R.styleable.StatusViewLayout_state_nonet_icon, R.mipmap.bp_ic_net_work_error);
            mCurrStatus = typedArray.getInt(R.styleable.StatusViewLayout_curr_state, STATE_EMPTY);

            typedArray.recycle();
        } catch (Exception e) {
            // If reading fails, the defaults above are not applied, leaving null texts and zero
            // icon ids, but the refresh below still runs.
            e.printStackTrace();
        }
        //属性读取后才开始初始化View状态

        final int visibility = getVisibility();
        // Visibility is read before the refresh because every show method sets the layout to
        // VISIBLE. A layout that started GONE or INVISIBLE is then hidden again and recorded as
        // STATE_HIDE in place of the XML state. The refresh relies on the child views found in
        // findViews.
        refreshStatus(mCurrStatus);
        //原来不是显示状态
        if (visibility != VISIBLE) {
            //设置为隐藏状态
            setCurrStatusValue(STATE_HIDE);
        }
    }

    /**
     * 根据当前状态值刷新View
     *
     * @param currStatus 当前的状态值
     */
    private void refreshStatus(int currStatus) {
        // Any value other than these four, including STATE_CUSTOM, changes nothing.
        switch (currStatus) {
            case STATE_EMPTY:
                showEmptyStatus();
                break;
            case STATE_LOADING:
                showLoadingStatus();
                break;
            case STATE_NO_NET:
                showNotNetStatus();
                break;
            case STATE_HIDE:
                hideStatusView();
                break;
        }
    }

    /**
     * 设置当前状态值
     *
     * @param currStatus 当前的状态值
     */
    private void setCurrStatusValue(int currStatus) {
        // Every state except STATE_HIDE sets the layout VISIBLE, so showing any state also reveals
        // a layout that hideStatusView had hidden.
        mCurrStatus = currStatus;
        //隐藏状态时不可见, 其余状态可见
        if (currStatus == STATE_HIDE) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 展示指定的状态页面, 并把其他的状态页面隐藏
     *
     */
    private void showStateViewMutex(View shouldShowChild) {
        // Exceptions, such as a null container before findViews has run, are printed and
        // swallowed, and the caller still records the new state.
        try {
            final int childCount = mStatusContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = mStatusContainer.getChildAt(i);
                if (shouldShowChild == childView) {
                    shouldShowChild.setVisibility(VISIBLE);
                } else {
                    childView.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViews(View rootView) {
        mStatusContainer = findViewById(R.id.layout_status_content);
        mPageRootDataLayout = findViewById(R.id.bp_page_empty_root);
        mPageRootLoadingLayout = findViewById(R.id.bp_page_loading_root);

        mIvPageStateImg = findViewById(R.id.bp_page_empty_ic);
        mTvPageStateText = findViewById(R.id.bp_page_empty_text);
    }

    /**
     * 获取当前状态值
     *
     */
    public int geCurrStatus() {
        return mCurrStatus;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_page_status_layout;
    }

    public View getStatusContainer() {
        return mStatusContainer;
    }

    /**
     * 隐藏状态View
     *
     */
    public void hideStatusView() {
        // Both the children and the layout are hidden, so a later show call only needs to reveal
        // its own child.
        try {
            final int childCount = mStatusContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = mStatusContainer.getChildAt(i);
                childView.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCurrStatusValue(STATE_HIDE);
    }

    /**
     * 设置空数据的提示文本
     *
     */
    public void setEmptyStateText(CharSequence emptyStateText) {
        // The text is only stored here; what is displayed changes on the next showEmptyStatus, or
        // on refreshStatus while in STATE_EMPTY.
        mEmptyStateText = emptyStateText;
    }

    /**
     * 设置空数据的提示文本
     *
     */
    public void setEmptyStateText(@StringRes int resId) {
        // The string is resolved once here and stored as a CharSequence.
        setEmptyStateText(getResources().getText(resId));
    }

    /**
     * 设置网络异常的提示文本
     *
     */
    public void setNoNetStateText(CharSequence NoNetStateText) {
        // Like the empty text, this takes effect only on the next showNotNetStatus or refresh in
        // that state.
        mNoNetStateText = NoNetStateText;
    }

    /**
     * 设置网络异常的提示文本
     *
     */
    public void setNoNetStateText(@StringRes int resId) {
        setNoNetStateText(getResources().getText(resId));
    }

    /**
     * 使用自定义图标与文本的提示 展示状态
     *
     */
    public void showCustomStatus(@DrawableRes int iconId, @StringRes int textResId) {
        // Overwrites the shared image and text. A later showEmptyStatus or showNotNetStatus puts
        // back the stored icon and text.
        mIvPageStateImg.setImageResource(iconId);
        mTvPageStateText.setText(textResId);
        showStateViewMutex(mPageRootDataLayout);
        setCurrStatusValue(STATE_CUSTOM);
    }

    /**
     * 使用自定义图标与文本的提示 展示状态
     *
     */
    public void showCustomStatus(Drawable icon, @StringRes int textResId) {
        mIvPageStateImg.setImageDrawable(icon);
        mTvPageStateText.setText(textResId);
        showStateViewMutex(mPageRootDataLayout);
        setCurrStatusValue(STATE_CUSTOM);
    }

    /**
     * 使用自定义图标与文本的提示 展示状态
     *
     */
    public void showCustomStatus(Drawable icon, CharSequence text) {
        mIvPageStateImg.setImageDrawable(icon);
        mTvPageStateText.setText(text);
        showStateViewMutex(mPageRootDataLayout);
        setCurrStatusValue(STATE_CUSTOM);
    }

    /**
     * 使用自定义图标与文本的提示 展示状态
     *
     */
    public void showCustomStatus(@DrawableRes int iconId, CharSequence text) {
        mIvPageStateImg.setImageResource(iconId);
        mTvPageStateText.setText(text);
        showStateViewMutex(mPageRootDataLayout);
        setCurrStatusValue(STATE_CUSTOM);
    }

    /**
     * 展示 空数据 状态
     *
     */
    public void showEmptyStatus() {
        mIvPageStateImg.setImageResource(mEmptyStateIconId);
        mTvPageStateText.setText(mEmptyStateText);
        showStateViewMutex(mPageRootDataLayout);
        setCurrStatusValue(STATE_EMPTY);
    }

    /**
     * 展示 加载中 状态
     *
     */
    public void showLoadingStatus() {
        // The shared image and text are left unchanged, because the loading child does not use
        // them.
        showStateViewMutex(mPageRootLoadingLayout);
        setCurrStatusValue(STATE_LOADING);
    }

    /**
     * 展示 网络异常 状态
     *
     */
    public void showNotNetStatus() {
        mIvPageStateImg.setImageResource(mNoNetStateIconId);
        mTvPageStateText.setText(mNoNetStateText);
        showStateViewMutex(mPageRootDataLayout);
        setCurrStatusValue(STATE_NO_NET);
    }

    /**
     * 根据当前状态值刷新View
     *
     */
    public void refreshStatus() {
        // Re-applies the current state, for example after the empty or no-network text has
        // changed; in STATE_HIDE this hides the layout again.
        refreshStatus(mCurrStatus);
    }
}
