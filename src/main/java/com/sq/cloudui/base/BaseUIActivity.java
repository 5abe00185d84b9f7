/*
 * Base activity for pages that wrap a subclass layout inside a shared root, apply immersive system
 * bars and AutoSize density through a custom design width, and implement BaseView's loading,
 * status-layout and toast calls. onCreate settles grey mode and optionally registers with
 * EventBus. It then calls setContentView with getLayout, either at once or on main-thread idle,
 * and the overridden setContentView ends by calling initStatusBar and initView. onDestroy undoes
 * the EventBus and init-data listener registrations and dismisses any loading popup. finish and
 * startActivityForResult both clear the flag that allows the background blur cover.
 */
package com.sq.cloudui.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.app.AppInitStorage;
import com.sq.cloudui.app.bean.AppInitBean;
import com.sq.cloudui.pub.BarUtils;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.grey.GreyModeViewManager;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.secure.SecuritySentry;
import com.sq.cloudui.ui.lang.LanguageManager;
import com.sq.cloudui.wiget.StatusViewLayout;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * UI 基类(统一处理loading和status Layout的机制和普通MVP的不同可能更偏向于UI 并且接入普遍的UI总线机制)
 */
@Keep
public abstract class BaseUIActivity extends FragmentActivity implements BaseView, CustomAdapt, GreyModeViewManager.IGreyAdapt, AppInitStorage.OnInitDataSetListener {
    protected Bundle mBundle;
    /**
     * Replaced in onCreate with the runtime subclass's simple name, so logs name the concrete
     * page.
     */
    protected String TAG = "BaseUIActivity";
    /**
     * Created lazily on the first showLoadingView and reused after that.
     */
    private LoadingPopupView mLoadingPopupView;//loading view
    private ViewGroup rootView;

    /**
     * Runs on every getResources call. Off the main thread, or for CancelAdapt pages, the
     * resources are returned untouched, and a failure inside AutoSize is only logged, so the
     * caller still gets the resources.
     */
    private Resources getResourcesCompatAutoSize(Resources resources) {
        //如果项目不是全局使用以dp为单位,或者是自定义的AutoSize策略 ,就会走到这里
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return resources;
        }
        if (this instanceof CancelAdapt) {
            //不需要适配的地方 统一CancelAdapt
            return resources;
        }
        try {
            AutoSizeCompat.autoConvertDensityOfCustomAdapt(resources, this);
        } catch (Throwable throwable) {
            Log.w(TAG, "AutoSize compat resource fail!  " + throwable);
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Grey mode is settled before super.onCreate: it is either applied immediately or left to
        // wait for init data through onInitDataSetChange.
        onInitGreyMode();
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mBundle = getIntent().getExtras();
        Log.i(TAG, "------ onCreate ------" + mBundle);
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        if (isInitViewOnIdle()) {
            // Deferred inflation runs later, on main-thread idle, and the page may be finishing by
            // then, so the check keeps setContentView away from a closing activity.
            WorkUtil.execMainIdle(() -> {
                //时间较长当前页面可能都被销毁了判断一下
                if (!isFinishing() && !isDestroyed()) {
                    setContentView(getLayout());
                }
            });
        } else {
            setContentView(getLayout());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        // Unregistered unconditionally, since onInitGreyMode registers this activity only in some
        // cases.
        AppInitStorage.unregisterInitDataSetListener(this);
        hideLoadingView();
    }


    @Override
    public void onInitDataSetChange(AppInitBean oldBean, AppInitBean newBean) {
        if (newBean == null) return;
        // Grey is applied only when the new init data turns on black-white mode and the page
        // itself opts in through isOnGreyMode.
        if (newBean.enableBlackWhiteMode && isOnGreyMode()) {
            GreyModeViewManager.getInstance().applyGrey(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void finish() {
        super.finish();
        //关闭界面时不显示后台模糊遮罩
        SecuritySentry.getInstance().getBlurOnBackgroundService().markCanShowBlurCoverFlag(false);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LanguageManager.attachMultiContext(newBase));
    }


    //子类页面 沉浸式处理
    protected void initStatusBar() {
        if (toggleImmersiveStatusBar()) {
            Log.i(TAG, " setImmersiveStatusBar ");
            BarUtils.setImmersiveStatusBar(this, true);
        }
    }

    //沉浸式视图的默认处理
    protected void applySystemBarTransparent() {
        BarUtils.setTranslucentStatus(this);
        BarUtils.setCommonUI(this);
        BarUtils.setNavBarTransparent(this);
        //导航栏亮色模式
        BarUtils.setNavBarLightMode(this, true);

    }

    @Override
    public Resources getResources() {
        return getResourcesCompatAutoSize(super.getResources());
    }

    //自定义适配
    @Override
    public float getSizeInDp() {
        // Returns the design width in dp that AutoSize scales against, since isBaseOnWidth is
        // true. In portrait it stays at 375 up to a width/height ratio of 0.75, then grows as 812
        // times the ratio, so 1600x2000 gives 649.6. A square or landscape screen below 4:3 gets
        // 812 divided by the ratio, so 1280x1024 gives 649.6. Up to a ratio of 812/375 it stays at
        // 812, as 1920x1080 does, and beyond that it grows, so 2400x1080 gives about 858.2.
        int[] screenSize = ScreenUtils.getScreenSize(this);
        int width = screenSize[0];
        int height = screenSize[1];
        float screenRatio = (float) width / height;
        if (height > width) {
            // 竖屏状态
            if (screenRatio > 0.75f) {
                return 812 * screenRatio;

            } else {
                return 375f;
            }
        } else {
            //横屏状态
            if (screenRatio < (4.0f / 3)) {
                return 812f / screenRatio;
            } else {
                if (screenRatio > (812.0f / 375)) {
                    return 812f + (screenRatio - 812.0f / 375) * 812f;
                }
                float minWidth = screenRatio * 375f;
                if (minWidth < 812f) {
                    return 812f;
                }
                return minWidth;
            }

        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public boolean isOnGreyMode() {
        return false;
    }

    /**
     * Returning true moves setContentView, and with it initStatusBar and initView, into a
     * main-thread idle callback.
     */
    protected boolean isInitViewOnIdle() {
        return false;
    }

    /**
     * When true, onCreate registers with the default EventBus and onDestroy unregisters.
     */
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void setContentView(final int layoutResID) {
        // The subclass layout is inflated separately and added as a child of the shared
        // activity_base_ui root. rootView has no parent, so getRootView returns rootView itself.
        rootView = (ViewGroup) View.inflate(this, R.layout.activity_base_ui, null);
        if (toggleImmersiveStatusBar()) {
            //防止重复他的window insets
            rootView.setFitsSystemWindows(true);
        }
        ViewGroup contentView = (ViewGroup) View.inflate(this, layoutResID, null);
        rootView.addView(contentView);
        super.setContentView(rootView.getRootView());
        initStatusBar();
        // initView receives the inner subclass layout, not the wrapper, and runs after the status
        // bar has been configured.
        initView(contentView);
    }

    protected boolean toggleImmersiveStatusBar() {
        return true;
    }

    protected abstract void initView(ViewGroup contentView);

    protected abstract int getLayout();


    @Override
    public void refresh() {
        //刷新当前界面
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void showLoadingView() {
        // The call is ignored on a finishing or destroyed activity, so no popup is shown over a
        // dying window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mLoadingPopupView == null) {
            mLoadingPopupView = BaseLoadingViewFactory.create(this);
        }
        mLoadingPopupView.show();
    }

    @Override
    public void hideLoadingView() {
        if (mLoadingPopupView != null) {
            mLoadingPopupView.dismiss();
        }
    }

    /**
     * Returns null here, which makes showEmptyLayout and showNetErrorLayout do nothing until a
     * subclass supplies a layout.
     */
    @Override
    public StatusViewLayout getStatusViewLayout() {
        return null;
    }


    @Override
    public void showEmptyLayout(boolean showOrHide) {
        final StatusViewLayout statusViewLayout = getStatusViewLayout();
        if (statusViewLayout == null) return;
        Log.i(TAG, " showEmptyPage  " + showOrHide);
        if (showOrHide) {
            // An empty result with no network is shown as the no-network state instead of the
            // empty state.
            if (!NetWorkUtil.isNetworkServiceAvailable(this)) {
                statusViewLayout.showNotNetStatus();
            } else {
                statusViewLayout.showEmptyStatus();
            }
        } else {
            statusViewLayout.hideStatusView();
        }

    }

    @Override
    public void showNetErrorLayout(boolean showOrHide) {
        final StatusViewLayout statusViewLayout = getStatusViewLayout();
        if (statusViewLayout == null) return;
        Log.i(TAG, " showErrorPage  " + showOrHide);
        if (showOrHide) {
            statusViewLayout.showNotNetStatus();
        } else {
            statusViewLayout.hideStatusView();
        }
    }

    @Override
    public void showPageToast(final String msg) {
        // Toasts from a finishing or destroyed page are only logged.
        if (!isFinishing() && !isDestroyed()) {
            ToastUtils.show(msg);
        } else {
            Log.d(TAG, this + " maybe finish, ignore toast: " + msg);
        }
    }

    @Override
    public void showPageToast(int msgResId) {
        showPageToast(getString(msgResId));
    }

    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        //跳转其他界面时不显示后台模糊遮罩
        SecuritySentry.getInstance().getBlurOnBackgroundService().markCanShowBlurCoverFlag(false);
    }

    /**
     * Pages that opt in turn grey at once. Otherwise, if no init data has arrived yet, the
     * activity listens for it so onInitDataSetChange can check black-white mode later.
     */
    private void onInitGreyMode() {
        if (isOnGreyMode()) {
            //直接切换黑白模式
            GreyModeViewManager.getInstance().applyGrey(this);
        } else {
            //如果没有数据
            if (AppInitStorage.getAppInitBean() == null) {
                AppInitStorage.registerInitDataSetListener(this);
            }
        }
    }
}
