/*
 * Base for MVP fragments. It wraps each subclass layout in a shared status layout, creates the
 * presenter and runs the init hooks once the view exists, and stops the presenter on destroy. It
 * implements the BaseView callbacks for toasts, the loading popup and the empty and no-network
 * states, and it reports page start and end to the analytics API on resume and pause. Navigation
 * goes either through an IFragTransferListener supplied by the caller or directly onto a
 * BaseFragCtrlActivity back stack.
 */
package com.sq.cloudui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.wiget.StatusViewLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {

    /**
     * Static, so all subclasses share one value; onAttach overwrites it with the full class name
     * of whichever fragment attached most recently.
     */
    protected static String TAG = BaseFragment.class.getSimpleName();

    protected ViewGroup mRootView;

    //根页面状态布局
    protected StatusViewLayout mRootStatusLayout;

    //内容的根布局
    private View mRootContent;

    protected Context mContext;

    //mvp 构架中的 Presenter
    protected T mPresenter = null;

    //Fragment 跳转之间的 回调接口
    protected IFragTransferListener mFragTransferListener;

    protected TransferArguments mTransArguments;

    private LoadingPopupView mLoadingPopupView;

    /**
     * 布局ID申明
     */
    protected abstract int getLayout();

    /**
     * 创建BasePresenter
     */
    protected abstract T createPresenter();


    /**
     * 初始化界面
     */
    protected abstract void initView();

    /**
     * 初始化事件
     */
    protected abstract void initListener();


    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 是否启用事件 eventbus
     */
    protected abstract boolean enableEventBus();

    /**
     * 显示当前页面Toast
     */
    @Override
    public void showPageToast(int resId) {
        showPageToast(ResUtil.getString(resId));
    }

    @Override
    public void showPageToast(String pageToast) {
        // Drops the toast unless the fragment is attached, shown and resumed, so a background or
        // hidden page never toasts over the visible one.
        if (isDetached() || !isAdded() || isHidden() || !isResumed()) {
            Log.d(TAG, this + " of fragment is not front, ignore toast: " + pageToast);
            return;
        }
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            Log.d(TAG, this + " of activity maybe finish, ignore toast: " + pageToast);
            return;
        }

        ToastUtils.show(pageToast);
    }


    /**
     * 查找View的便捷方法
     */
    public <T extends View> T findViewById(@IdRes int id) {
        // Only valid after onCreateView has assigned mRootView; before that the call throws
        // NullPointerException.
        return mRootView.findViewById(id);
    }

    protected void initCmsContent() {

    }

    @Override
    public StatusViewLayout getStatusViewLayout() {
        return mRootStatusLayout;
    }

    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the serializable stored under the key launch_args; mTransArguments stays null
            // when the fragment has no arguments or the key is absent.
            mTransArguments = (TransferArguments) getArguments().getSerializable("launch_args");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG = getClass().getName();
        mContext = context;
        Log.i(TAG, "onAttach " + TAG);
        // enableEventBus must return the same value here and in onDetach, so that every register
        // is matched by one unregister.
        if (enableEventBus()){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach " + TAG);
        if (enableEventBus()){
            EventBus.getDefault().unregister(this);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared wrapper without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        mRootView = (ViewGroup) inflater.inflate(R.layout.bp_root_layout_state_fragment, container, false);
        mRootStatusLayout = mRootView.findViewById(R.id.bp_root_status_layout);
        // With attachToRoot true, the subclass layout is added inside mRootView and inflate
        // returns mRootView itself, so mRootContent refers to that same view.
        mRootContent = inflater.inflate(getLayout(), mRootView, true);

        // Clickable roots consume touches, so taps do not reach fragments stacked beneath in the
        // same container by addFragmentToBackStack.
        mRootView.setClickable(true);
        mRootContent.setClickable(true);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //实例化初始化
        mPresenter = createPresenter();
        initView();
        initListener();
        initData();
        initCmsContent();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the presenter also stops its model and drops its view reference, as
        // BasePresenter.stop shows.
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }


    protected String getDataAnalysisPageName() {
        return getClass().getName();
    }

    /**
     * Sends the lifecycle label together with the page name from getDataAnalysisPageName, which
     * subclasses may override to report a different name.
     */
    protected void onAnalysisPageLifeMethod(String lifeMethod) {
        AnalysisDataUnionApi.getInstance().onPageLifeMethod(lifeMethod, getDataAnalysisPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        onAnalysisPageLifeMethod("onPageEnd");
    }

    @Override
    public void onResume() {
        super.onResume();
        onAnalysisPageLifeMethod("onPageStart");
    }

    /**
     * 跳转另一个fragment
     */
    protected void transferFragmentPage(BaseFragment fragment, String tag, IFragTransferListener listener) {
        // Both overloads hand the listener to the new fragment so it can navigate onward the same
        // way, and the listener must be non-null. This overload asks the listener for an add under
        // the given tag.
        fragment.setFragTransferListener(listener);
        listener.onAddFragmentInteraction(fragment, tag);
    }

    protected void transferFragmentPage(BaseFragment fragment, IFragTransferListener listener) {
        fragment.setFragTransferListener(listener);
        // This overload asks the listener for a replace instead and passes no tag.
        listener.onReplaceFragmentInteraction(fragment);
    }

    protected void addNewFragment(BaseFragment curFragment, BaseFragment newFragment) {
        // Does nothing when curFragment is null or its activity is not a BaseFragCtrlActivity.
        // Otherwise it pushes the new fragment with its simple class name as the back-stack name.
        if (curFragment == null) return;
        Log.i(TAG, " addNewFragment curFragment " + (curFragment.getClass().getSimpleName())
                + ", toFragment " + newFragment.getClass().getName());
        if (curFragment.getActivity() instanceof BaseFragCtrlActivity) {
            ((BaseFragCtrlActivity) curFragment.getActivity())
                    .addFragmentToBackStack(newFragment, newFragment.getClass().getSimpleName());
        }

    }

    protected void finishActivity() {
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            parentActivity.finish();
        } else {
            Log.w(TAG, "not attach activity");
        }
    }

    @Override
    public void finishPage() {
        finishActivity();
    }

    public void setFragTransferListener(IFragTransferListener listener) {
        mFragTransferListener = listener;
    }

    protected void onBackPressed() {
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            // Routes through the host, so a host such as BaseFragCtrlActivity applies its own back
            // rules.
            hostActivity.onBackPressed();
        }
    }

    public interface IFragTransferListener {
        void onAddFragmentInteraction(Fragment fragment, String fragName);

        void onRemoveFragmentInteraction(Fragment fragment);

        void onReplaceFragmentInteraction(Fragment fragment);
    }

    @Override
    public void showLoadingView() {
        // Skips when the fragment is not visible; the popup is built once and reused on later
        // calls.
        if (!this.isVisible()) return;
        if (mLoadingPopupView == null) {
            mLoadingPopupView = BaseLoadingViewFactory.create(getContext());
        }
        mLoadingPopupView.show();
    }

    @Override
    public void hideLoadingView() {
        // Does nothing if the popup was never created.
        if (mLoadingPopupView != null) {
            mLoadingPopupView.dismiss();
        }
    }

    /**
     * 展示空列表页面
     *
     * @param isShow true显示 false 隐藏
     */
    @Override
    public void showEmptyLayout(boolean isShow) {
        StatusViewLayout statusViewLayout = getStatusViewLayout();
        if (statusViewLayout == null){
            return;
        }
        Log.i(TAG, " showEmptyPage  " + isShow);
        if (isShow) {
            // An empty result while the network is unavailable shows the no-network state instead
            // of the empty state.
            if (!NetWorkUtil.isNetworkServiceAvailable(getContext())){
                statusViewLayout.showNotNetStatus();
            }else{
                statusViewLayout.showEmptyStatus();
            }
        }else {
            statusViewLayout.hideStatusView();
        }
    }

    /**
     * 刷新当前页面
     */
    @Override
    public void refresh() {

    }

    /**
     * 展示或者隐藏网络错误页面
     */
    @Override
    public void showNetErrorLayout(boolean isShow) {
        StatusViewLayout statusViewLayout = getStatusViewLayout();
        if (statusViewLayout == null){
            return;
        }
        Log.i(TAG, " showErrorPage  " + isShow);
        if (isShow) {
            statusViewLayout.showNotNetStatus();
        }else {
            statusViewLayout.hideStatusView();
        }
    }
}
