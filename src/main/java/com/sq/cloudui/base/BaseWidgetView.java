/*
 * FrameLayout base that inflates a subclass layout into itself during construction and hands it to
 * findViews, and to initCmsContent when a CMS config exists. It acts as its own
 * ViewModelStoreOwner, so ViewModels live in a store held by the widget. While attached it can be
 * registered with EventBus. It also tracks orientation, so onRefreshUiOrientationChanged fires
 * only when the orientation differs from the last one seen.
 */
package com.sq.cloudui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.data.AppUiConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * 依赖于FrameLayout, 可选全局事件注册
 */
public abstract class BaseWidgetView extends FrameLayout implements ViewModelStoreOwner {
    private ViewModelProvider mViewModelProvider;
    /**
     * The last orientation seen, first taken at construction and updated by each
     * checkOrientationChanged call.
     */
    private int mOrientation;
    /**
     * Created lazily because ViewModelProvider(this) in initView asks for the store during
     * construction.
     */
    private ViewModelStore mViewModelStore;

    public BaseWidgetView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public BaseWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BaseWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Called from every constructor after FrameLayout's constructor returns but before any
     * subclass field initializers run. Overrides of getLayoutResId, findViews and initCmsContent
     * must therefore not rely on the subclass's own initialized fields.
     */
    protected void initView(Context context, AttributeSet attributeSet) {
        //初始化MVVM
        mViewModelProvider = new ViewModelProvider(this);
        mOrientation = getResources().getConfiguration().orientation;
        final int layoutResId = getLayoutResId();
        // With this widget as root, the layout is attached to the widget and the widget itself is
        // returned, so findViews searches its own children.
        View view = View.inflate(context, layoutResId, this);
        findViews(view);
        //做默认的cms配置 让子类自由发挥
        final AppUiConfig appUiConfig = CmsManager.getInstance().getAppUiConfig();
        // initCmsContent is skipped when CmsManager has no config yet.
        if (appUiConfig != null) {
            initCmsContent(appUiConfig);
        }

    }

    protected void initCmsContent(AppUiConfig appUiConfig){

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (enableEventBus()) {
            EventBus.getDefault().register(this);
        }
        // Compares against the orientation stored when the widget was built or last checked. For
        // example, a widget built in portrait and attached after a rotation to landscape fires the
        // callback once.
        checkOrientationChanged(getResources().getConfiguration());
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (enableEventBus()) {
            // Unregister exceptions are caught and printed, so an Exception from EventBus does not
            // escape detach.
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void findViews(View view);

    /**
     * 可配置是否使用事件总线
     */
    protected boolean enableEventBus() {
        return false;
    }

    protected abstract int getLayoutResId();


    protected void onRefreshUiOrientationChanged(Configuration newConfig) {

    }

    public void checkOrientationChanged(Configuration newConfig) {
        if (mOrientation != newConfig.orientation) {
            onRefreshUiOrientationChanged(newConfig);
        }
        mOrientation = newConfig.orientation;
    }

    protected <T extends ViewModel> T getViewModel(Class<T> tClass) {
        if (mViewModelProvider == null) {
            mViewModelProvider = new ViewModelProvider(this);
        }
        return mViewModelProvider.get(tClass);
    }

    /**
     * Builds a fresh provider on each call, but over the same store, so a ViewModel class already
     * stored is returned from the store rather than created by the factory.
     */
    protected <T extends ViewModel> T getViewModel(Class<T> tClass, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(this, factory).get(tClass);
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        if (mViewModelStore == null) {
            mViewModelStore = new ViewModelStore();
        }
        return mViewModelStore;
    }
}
