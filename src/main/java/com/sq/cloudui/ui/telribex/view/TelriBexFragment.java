/*
 * Runs the cloud phone list page. It loads the user's own, sharing or shared-with devices through
 * CpPresenter, shows them in TelriBexLayout, and starts a streaming session for a chosen device
 * through CloudSdk. Refreshes come from pull-to-refresh, the toolbar tabs, EventBus events, the
 * SDK init callback and the resume-time license check; they all go through refresh(), and the
 * answers come back in onGetDeviceList. A launch passes TelriBexStartChecker, then local status
 * checks, then a language sync, and only then builds the StartConfig. SDK messages from the init
 * listener and from the per-session listener both end in onCloudSdkMessage, which parses a JSON
 * action and returns whether it handled it.
 */
package com.sq.cloudui.ui.telribex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.widget.CloudAppBlurLoadingView;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.ChannelManager;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.jpush.CloudAppNotificationBean;
import com.sq.cloudui.jpush.JPushCustomMessageHandler;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.pub.throttle.ThrottleRunLastActionHelper;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.secure.ApkCheckEvent;
import com.sq.cloudui.secure.AppIntegrityChecker;
import com.sq.cloudui.secure.SecuritySentry;
import com.sq.cloudui.thirdpart.eventbus.LoginEvent;
import com.sq.cloudui.thirdpart.eventbus.OnRefreshDeviceNameEvent;
import com.sq.cloudui.thirdpart.eventbus.OpenTelriBexEvent;
import com.sq.cloudui.thirdpart.eventbus.RefreshDeviceEvent;
import com.sq.cloudui.thirdpart.eventbus.RefreshMineSkuBannerEvent;
import com.sq.cloudui.thirdpart.eventbus.UiEvent;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.thirdpart.xpopup.view.TelriBexOpenSuccessDialog;
import com.sq.cloudui.thirdpart.xpopup.view.PopupMachineSettingView;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.cloudui.ui.telribex.bean.TelriBexRecordConfig;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.MachineBean;
import com.sq.cloudui.ui.telribex.bean.TitleTextBean;
import com.sq.cloudui.ui.telribex.contract.CpContract;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshTelriBexListEvent;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshMachineEvent;
import com.sq.cloudui.ui.telribex.helper.TelriBexStartChecker;
import com.sq.cloudui.ui.telribex.presenter.CpPresenter;
import com.sq.cloudui.ui.telribex.setting.LayoutMode;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter.OnChildClickListener;
import com.sq.cloudui.ui.telribex.widget.TelriBexLayout;
import com.sq.cloudui.ui.telribex.widget.CustomizeLoadingView;
import com.sq.cloudui.ui.telribex.widget.PopupGridSwitchMachineView;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.data.AppUiConfig;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.cloudui.ui.manager.contract.MachineManagerViewHelper;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.TelriBexToolBarView;
import com.sq.cloudui.wiget.SplashView;
import com.sq.cloudui.wiget.banner.RecyclerIndicator;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.dialog.MessDialog;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.ISdkInitListener;
import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.LoadingUIConfig;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.help.UIHelper;
import com.sq.sdk.cloudgame.widget.ILifecycleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云手机页面
 */

public class TelriBexFragment extends BaseFragment<CpPresenter> implements CpContract.View, TelriBexLayout.OnLayoutModeChangeListener {
    /**
     * Page size sent with every list request, for all three device tabs (all, sharing,
     * shared-with).
     */
    private static final int PAGE_SIZE = 20;
    private TelriBexLayout mTelriBexLayout;
    private SwipeRefreshLayout mTelriBexRefreshContainer;
    private TelriBexToolBarView mTelriBexToolBarView;
    private CloudUISdk mCloudUISdk;

    /**
     * Current page of the last list response; onGetDeviceList raises a reported page of 0 to 1, so
     * it is never below 1 after a response.
     */
    private int mPageNo;
    /**
     * Set once a response shows no pages are left (see the three conditions in onGetDeviceList);
     * no shown code sets it back to false.
     */
    private boolean mOnLastPageNo;
    /**
     * Flips to true only once, either in handlePageDataReady after the first list response or in
     * showNotLoginView, and from then on initData and login events trigger refresh() directly.
     */
    private boolean mIsPageInitReady; // 页面数据准备就绪(已触发或页面加载失败)
    /**
     * Set by refresh() and refreshAndThrottle and cleared by a list response, showNotLoginView or
     * an early exit in refresh(); while it is true, buy clicks on cards, screenshot updates and
     * notification launches are skipped.
     */
    private boolean mIsOnRefreshing;
    /**
     * Set only by a successful zero-price order in onFreeBuyResult and consumed by
     * checkShowFreeBuyOpenDialog, so the first-open dialog shows at most once per order; initData
     * and each login event clear it.
     */
    private boolean mNeedShowFreeBuyOpenDialog;
    /**
     * Set when a notification launch was stopped for lack of login; from then on
     * checkActionStartByNotification asks for confirmation in a dialog instead of starting the
     * device directly.
     */
    private boolean mTipUserOpenNotificationAppAfterLogin;

    /**
     * Raised by each refresh() so the first screenshot update after it asks the layout for a
     * forced redraw; onGetScreenshot clears it again.
     */
    private boolean mNeedForceRefreshScreenshotFlag;

    /**
     * Throttle for the resume-time refresh, built with 1000 ms; its pending actions are removed in
     * onDestroy.
     */
    private ThrottleRunLastActionHelper mThrottleRefreshHelper = new ThrottleRunLastActionHelper(1000L);
    /**
     * Throttle built with 2000 ms that runs the cleanup and refresh after a reboot-finished
     * message; its pending actions are also removed in onDestroy.
     */
    private ThrottleRunLastActionHelper mThrottleRebootHelper = new ThrottleRunLastActionHelper(2000L);

    /**
     * A single listener instance is passed to every session started from this page, so its dash
     * text view is looked up again in each session's onCreate and dropped in onDestroy.
     */
    private CloudPlayerLifecycleListener mCloudPlayerFloatLifecycler = new CloudPlayerLifecycleListener();

    private boolean isPollingScreenshot;
    private RecyclerIndicator mIndicatorView;
    /**
     * Loaded in onViewCreated; onLaunchSuccess saves a new record that holds the launched user
     * phone id and the id of the selected toolbar tab.
     */
    private TelriBexRecordConfig mTelriBexRecordConfig;

    public TelriBexFragment() {
    }


    /**
     * Puts the arguments into a new Bundle under "launch_args" only when they are non-null; with
     * null the fragment gets no arguments Bundle at all.
     */
    @Keep
    public static TelriBexFragment newInstance(TransferArguments args) {
        TelriBexFragment fragment = new TelriBexFragment();
        if (args != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("launch_args", args);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_cloud_phone";
    }

    /**
     * On reconnect, sends the layout's current user phone id list to the SDK so its device list
     * matches the page after an offline gap. It is registered in each onResume and unregistered
     * and set to null in onDestroy, which is why onDestroy checks for null.
     */
    private NetWorkUtil.OnNetworkStatusChangedListener networkStatusChangedListener = new NetWorkUtil.OnNetworkStatusChangedListener() {

        @Override
        public void onConnected(NetWorkUtil.NetworkType networkType) {
            Log.d(TAG, " network onConnected ");
            CloudSdk.getInstance().setDeviceList(mTelriBexLayout.getUserPhoneIdList());
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, " network onDisconnected ");
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_cloud_phone;
    }

    @Override
    protected CpPresenter createPresenter() {
        return new CpPresenter(this);
    }

    /**
     * The layout owns the current mode; the toolbar only mirrors it through onLayoutModeChange.
     */
    public LayoutMode getLayoutMode() {
        return mTelriBexLayout.getLayoutViewMode();
    }

    @Override
    protected void initView() {
        // Looks up the toolbar, card layout, pull container and indicator, then wires the pull
        // container and layout to refresh().
        mTelriBexToolBarView = mRootView.findViewById(R.id.cloud_phone_device_toolbar);
        mTelriBexLayout = findViewById(R.id.cl_device_page_layout);
        mTelriBexRefreshContainer = mRootView.findViewById(R.id.cloud_phone_refresh_container);
        mIndicatorView = mRootView.findViewById(R.id.bp_cp_indicator);

        mTelriBexRefreshContainer.setColorSchemeResources(R.color.appColorTheme);
        // SwipeRefreshLayout keeps one listener, so when initListener runs later its
        // login-checking listener replaces this one.
        mTelriBexRefreshContainer.setOnRefreshListener(this::refresh);
        mTelriBexRefreshContainer.setEnabled(true);
        // The pull spinner travels from below the title bar down to the space above the main tab
        // bar; both offsets are resource pixel sizes.
        int startOffset = getResources().getDimensionPixelOffset(R.dimen.bp_title_bar_height);
        int endOffset = getResources().getDimensionPixelOffset(R.dimen.bp_above_main_tab_space);
        mTelriBexRefreshContainer.setProgressViewOffset(false, startOffset, endOffset);

        // Refreshes started from inside the layout call refresh() directly, without the login
        // check that the pull container adds.
        mTelriBexLayout.setOnRefreshListener(this::refresh);
        initCardLayout();
        initToolBarMenu();
    }

    private void initCardLayout() {
        mIndicatorView.setIndicatorSize(0);
    }

    private void initToolBarMenu() {
        // Copies the layout's starting mode into the toolbar before any change event can arrive.
        mTelriBexToolBarView.setLayoutViewMode(mTelriBexLayout.getLayoutViewMode());
        mTelriBexToolBarView.setOnItemClickListener(new TelriBexToolBarView.OnMenuItemClickListener() {
            @Override
            public void onMultiItemClick(View view, int menuId) {
                switch (menuId) {
                    case TelriBexToolBarView.CLICK_TYPE_MENU_BUY:
                        buyTelriBexUIAction();
                        break;

                    case TelriBexToolBarView.CLICK_TYPE_MENU_MSG:
                        IntentUtils.startMessageCenterActivity(getContext(), new Bundle());
                        break;
                    // Only switches the layout to its refreshing state; any list request has to
                    // come from the layout's own refresh listener, which initView points at
                    // refresh().
                    case TelriBexToolBarView.CLICK_TYPE_REFRESH: {
                        mTelriBexLayout.setRefreshing(true);
                        break;
                    }

                    case TelriBexToolBarView.CLICK_TYPE_SELECT_LAYOUT_MODE: {
                        mTelriBexLayout.showSwitchLayoutPopup();
                        break;
                    }
                    case TelriBexToolBarView.CLICK_TYPE_AUTO_SWITCH_LAYOUT_MODE: {
                        // Auto-switching the layout mode is skipped while the list is empty.
                        if (!CollectionUtils.isEmpty(mTelriBexLayout.getDeviceList())) {
                            mTelriBexLayout.autoSwitchNextLayoutMode();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

            @Override
            public void onTitleBarMenuItemChange(TitleTextBean current, int updatePos) {
                // Tab id 0 loads the full home list, 1 the sharing list and 2 the shared-with
                // list, each from page 1; refresh() uses the same mapping, and other ids do
                // nothing.
                switch (current.getId()) {
                    case 0:
                        refreshAllDeviceList();
                        break;
                    case 1:
                        requestShareDeviceList(1);
                        break;
                    case 2:
                        requestBeShareDeviceList(1);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        // On the first visit only the layout's refreshing state is set, and the list arrives once
        // refresh() is called (for example from the SDK init callback). Later visits refresh at
        // once.
        Log.d(TAG, "initData");
        // A fresh page visit drops any pending free-buy dialog from an earlier order.
        mNeedShowFreeBuyOpenDialog = false;
        if (!mIsPageInitReady) {
            mTelriBexLayout.setRefreshing(true);
        } else {
            refresh();
        }

        // 检测 Root 访问权限
        SecuritySentry.getInstance().getRootDetector().checkShotRootTipDialog(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        // Pending throttled refreshes are removed here so that no delayed refresh() runs against a
        // destroyed page.
        super.onDestroy();
        mThrottleRefreshHelper.removeAllAction();
        mThrottleRebootHelper.removeAllAction();
        if (networkStatusChangedListener != null) {
            // Undoes the registration done in onResume; the field is set to null so a second
            // destroy call skips it.
            NetWorkUtil.unregisterNetworkChangeListener(networkStatusChangedListener);
            networkStatusChangedListener = null;
        }
        // Matches the addOnLayoutModeChangeListener call at the end of initListener.
        mTelriBexLayout.removeOnLayoutModeChangeListener(this);
        // The SDK outlives this page; its init result must not reach a destroyed page.
        ((CloudUISdk) CloudUISdk.getInstance()).setISdkInitListener(null);
    }

    @Override
    protected void initListener() {
        // Connects the page to the shared CloudUISdk, installs the SDK init callback, and wires
        // all card, layout and layout-mode listeners.
        Log.d(TAG, "initListener");
        mCloudUISdk = (CloudUISdk) CloudUISdk.getInstance();
        // Gives the shared CloudUISdk instance this page's presenter.
        mCloudUISdk.setCpPresenter(mPresenter);
        setSDKInitListener();

        // A pull by a logged-out user opens login and stops the spinner at once; nothing is
        // requested.
        mTelriBexRefreshContainer.setOnRefreshListener(() -> {
            if (!LoginManager.getInstance().isLogin()) {
                IntentUtils.startLoginActivity(mContext, new Bundle());
                mTelriBexRefreshContainer.setRefreshing(false);
                return;
            }
            refresh();
        });

        // Click ids come from the card adapter; machine and position name the card that was
        // tapped, and extra carries a package name for cloud app clicks.
        mTelriBexLayout.setOnAdapterChildClickListener((view, clickId, machine, position, extra) -> {
            switch (clickId) {
                case OnChildClickListener.TYPE_CLICK_RECHARGE:
                    rechargeTelriBexUiAction(machine.getUserPhoneId(), machine.getValidEndTimeStamp());
                    break;
                case OnChildClickListener.TYPE_CLICK_BUY: {
                    // Ignored while a list request is pending, because buyTelriBexUIAction counts
                    // devices in the list that is being replaced.
                    if (mIsOnRefreshing) {
                        Log.w(TAG, "page is refreshing, ignore buy click");
                        return;
                    }
                    buyTelriBexUIAction();
                    break;
                }
                case OnChildClickListener.TYPE_CLICK_OPEN_CP:
                    // Opens the device's default package through the checker; no loading view is
                    // shown before the check.
                    actionStart(machine, position,false);
                    break;

                case OnChildClickListener.TYPE_CLICK_EDIT_DEVICE_NAME:
                    Dialogs.showEditDeviceNameDialog(view.getContext(), machine.getDeviceName(), newName -> {
                        mPresenter.requestRemoteSetDeviceAliases(machine, newName);
                    });
                    break;
                case OnChildClickListener.TYPE_CLICK_SETTING:
                    showDeviceBottomSettingMenu(getContext(), machine);
                    break;
                case OnChildClickListener.TYPE_CLICK_CLOUD_APP:
                    // Only a String extra is used as the package to open; any other extra type
                    // does nothing.
                    if (extra instanceof String) {
                        actionStart(machine, position, false, (String) extra);
                    }
                    break;
                case OnChildClickListener.TYPE_CLICK_ON_Ai_VOICE_ASSISTANT: {
                    showAiVoiceAssistantDialog(machine, position);
                    break;
                }
                case OnChildClickListener.TYPE_CLICK_LOCK_CP: {
                    // Sends the opposite of the lock button's current selected state, so each tap
                    // asks for the other state.
                    mPresenter.updateEnableOperationLockPassword(!view.isSelected());
                    break;
                }
                case OnChildClickListener.TYPE_CLICK_REBOOT: {
                    // Reboot requests go through the presenter; progress comes back later as
                    // reboot_progress messages in onCloudSdkMessage.
                    mPresenter.requestRemoteRestartDevice(machine, null);
                    break;
                }
                default:
                    break;
            }
        });

        // Handles buttons on the layout's buy and free-buy views rather than on device cards.
        mTelriBexLayout.setOnItemChildClickListener((view, viewId, extra) -> {
            switch (viewId) {
                case TelriBexLayout.CLICK_TYPE_SUBMIT_BUY: {
                    buyTelriBexUIAction();
                    break;
                }
                case TelriBexLayout.CLICK_TYPE_BUY_LAYOUT: {
                    // For a logged-out user the buy layout only opens login; a logged-in user's
                    // tap does nothing here.
                    if (!LoginManager.getInstance().isLogin()) {
                        IntentUtils.startLoginActivity(getContext(), new Bundle());
                    }
                    break;
                }
                case TelriBexLayout.CLICK_TYPE_SUBMIT_FREE_BUY: {
                    if (!LoginManager.getInstance().isLogin()) {
                        IntentUtils.startLoginActivity(getContext(), new Bundle());
                        return;
                    }
                    // Logs the click as an analytics event, then the presenter checks and submits
                    // the zero-price order; the outcome arrives in onFreeBuyResult.
                    AnalysisDataUnionApi.getInstance().trackEvent("click", "free_buy");
                    mPresenter.checkAndSubmitZeroBuyOrder();
                    break;
                }
                default: {
                    Log.w(TAG, "not implements click-type for TelriBexLayout");
                    break;
                }

            }

        });

        // Paired with the removal in onDestroy; the callback keeps the toolbar's mode icon in step
        // with the layout.
        mTelriBexLayout.addOnLayoutModeChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loaded before super.onViewCreated runs, so the saved record is in place before the base
        // class continues view setup.
        mTelriBexRecordConfig = TelriBexRecordConfig.load();
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onLayoutModeChange(LayoutMode newMode) {
        mTelriBexToolBarView.setLayoutViewMode(newMode);
    }

    /**
     * Every init result, success or not, calls refresh(); refresh() itself returns early while
     * isUISdkInitialized() is false. SDK messages received during init go to the same
     * onCloudSdkMessage used for sessions.
     */
    private void setSDKInitListener() {
        ((CloudUISdk) CloudUISdk.getInstance()).setISdkInitListener(new ISdkInitListener() {
            @Override
            public void onInitResult(int code, String message) {
                Log.d(TAG, "onInitResult code " + code + ", msg " + message);
                refresh();
            }

            @Override
            public boolean onMessage(int code, String msg) {
                return onCloudSdkMessage(code, msg);
            }
        });
    }

    private void handlePageDataReady() {
        // Runs only once: the first list response marks the page ready and clears the splash views
        // 300 ms later through the layout's post queue.
        if (!mIsPageInitReady) {
            mTelriBexLayout.postDelayed(() -> {
                SplashView.clearAllSplashView(getActivity());
            }, 300L);
            mIsPageInitReady = true;
        }
    }

    private void buyTelriBexUIAction() {
        // A logged-out user is sent to login. When the buy page switch is on, a logged-in user
        // goes straight to the Flutter buy page, before any count check.
        if (LoginManager.getInstance().isLogin()) {
            if (FlutterUiSdk.getInstance().getFeatureSwitch().enableBuyPage) {
                IntentUtils.startFlutterActivity(getContext(), "/buy_goods");
                return;
            }
            int limitCount;
            // At most 1 own device on the abroad flavor and 5 otherwise.
            if (ChannelManager.isAbroadFlavor()) {
                limitCount = 1;
            } else {
                limitCount = 5;
            }
            List<DeviceMachine> data = mTelriBexLayout.getDeviceList();
            int count = 0;
            // Only devices the user owns count toward the limit; shared-with devices are skipped.
            // With a limit of 5, a list of 5 own devices and 2 shared-with devices gives count 5,
            // so the toast shows and nothing is requested.
            for (DeviceMachine item : data) {
                if (!item.isBeShared()) {
                    count++;
                }
            }
            if (count >= limitCount) {
                Toast.makeText(getContext(), getString(R.string.bp_toast_user_cloud_phone_count_limit_tip, limitCount), Toast.LENGTH_SHORT).show();
                return;
            }

            // Under the limit, the page asks the presenter for a device, tells the host listener
            // (if one is set) along with the user id, and shows the "already requested" toast.
            if (mPresenter != null) {
                mPresenter.requestDeviceDistribute();

            }

            if (mCloudUISdk.getCloudUIPhoneListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", AppConst.USER_ID);
                mCloudUISdk.getCloudUIPhoneListener().notifyBuyTelriBex(bundle);
            }
            Toast.makeText(getContext(), R.string.bp_toast_already_exec_buy, Toast.LENGTH_SHORT).show();
        } else {
            IntentUtils.startLoginActivity(getContext(), new Bundle());
        }
    }

    private void rechargeTelriBexUiAction(String userPhoneId, long validEndTimeStamp) {
        // Renewal opens only when the Flutter renew switch is on; otherwise the tap has no effect.
        if (FlutterUiSdk.getInstance().getFeatureSwitch().enableRenewBugPage) {
            IntentUtils.startFlutterActivityRecharge(getContext(), userPhoneId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " onResume ");
        // Each resume checks the license; a code of 200 leads to a throttled refresh, and any
        // other code leaves the listener's return false.
        CloudSdkEngine.getInstance().checkLicenseInvalid(false, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String msg) {
                if (200 == code) {
                    Log.d(TAG, "onResume checkLicenseInvalid Success go refresh ");
                    refreshAndThrottle();
                    return true;
                }
                return false;
            }
        });
        // Then the app link is handled, the network listener registered and a pending notification
        // launch attempted, in that order.
        checkAndHandleAppLink();
        NetWorkUtil.registerNetworkChangeListener(networkStatusChangedListener);
        checkActionStartByNotification();
    }

    private void checkActionStartByNotification() {
        // Skipped while a list request is pending; onGetDeviceList calls this method again when
        // the response arrives, so the lookup runs against a fresh list.
        if (mIsOnRefreshing) {
            Log.d(TAG, "checkActionStartByNotification ignore, isOnRefreshing");
            return;
        }
        Intent startIntent = getActivity().getIntent();
        CloudAppNotificationBean targetObj = JPushCustomMessageHandler.getFromIntent(startIntent);
        if (targetObj == null) {
            return;
        }
        // First attempt without login: prompt, remember it, and return without popping the intent
        // so the notification survives until after login. On any later attempt the intent entry is
        // popped first.
        if (!mTipUserOpenNotificationAppAfterLogin) {
            if (!LoginManager.getInstance().isLogin()) {
                ToastUtils.show(R.string.bp_toast_user_have_not_login);
                IntentUtils.startLoginActivity(getContext(), new Bundle());
                mTipUserOpenNotificationAppAfterLogin = true;
                return;
            }

        } else {
            JPushCustomMessageHandler.popFromIntent(startIntent);
        }

        // A logged-in user whose launch was blocked earlier must confirm in a dialog; otherwise
        // the device starts directly. Cancel does nothing.
        if (LoginManager.getInstance().isLogin()) {
            if (mTipUserOpenNotificationAppAfterLogin) {
                new MessDialog.Builder(getContext()).setTitle(R.string.bp_dialog_title_reminder).setMessage(R.string.bp_dialog_open_app_from_notification).setCancelButton(android.R.string.cancel, (di, which) -> {

                }).setConfirmButton(android.R.string.ok, (di, which) -> {
                    actionStartByNotification(targetObj);
                }).show();

            } else {
                actionStartByNotification(targetObj);
            }
        }
        // The notification is removed from the intent once handled, so later resumes and list
        // responses do not launch it again.
        JPushCustomMessageHandler.popFromIntent(startIntent);
    }

    private void actionStartByNotification(CloudAppNotificationBean targetObj) {
        String deviceId = targetObj.getDeviceId();
        List<DeviceMachine> deviceList = mTelriBexLayout.getDeviceList();
        // The notification names a device by deviceId; a device missing from the current list
        // gives a toast and nothing more.
        int targetIndex = CollectionUtils.findElementIndex(deviceList,
                machine -> TextUtils.equals(machine.getDeviceId(), deviceId));
        if (targetIndex < 0) {
            ToastUtils.show(R.string.bp_toast_can_not_open_cloud_phone_of_not_fount);
            return;
        }
        DeviceMachine machine = deviceList.get(targetIndex);
        String secPkgName = targetObj.getPkg();
        // An empty package falls back to the same default package string that actionStart uses.
        secPkgName = TextUtils.isEmpty(secPkgName) ? "qcom.android" : secPkgName;
        // Goes through actionStartCloudApp, which shows the loading view before the check runs.
        actionStartCloudApp(machine, targetIndex,false, secPkgName);
    }

    private void actionStart(DeviceMachine deviceMachine, int position, boolean switchTab) {
        // Uses the default package string when the caller names none.
        actionStart(deviceMachine, position,switchTab, "qcom.android");
    }

    private void actionStart(DeviceMachine deviceMachine, int position, boolean switchTab, String pkgName) {
        // The start only continues when the checker reports success; on failure this path shows
        // nothing and hides no loading view.
        new TelriBexStartChecker(getContext(),deviceMachine,switchTab)
                .startCheck(result -> {
                    if (result.isSuccess()) {
                        actionStartImpl(deviceMachine,position,switchTab,pkgName);
                    }

                });
    }
    private void actionStartCloudApp(DeviceMachine deviceMachine, int position, boolean switchTab, String pkgName) {
        // Shows the loading view before the check and hides it if the check fails; on success
        // actionStartImpl takes over hiding it.
        showLoadingView();
        new TelriBexStartChecker(getContext(),deviceMachine,switchTab)
                .startCheck(result -> {
                    if (result.isSuccess()) {
                        actionStartImpl(deviceMachine,position,switchTab,pkgName);
                    }else {
                        hideLoadingView();
                    }

                });
    }

    private void actionStartImpl(DeviceMachine deviceMachine, int position, boolean switchTab, String pkgName) {
        // Each refusal below hides the loading view that actionStartCloudApp or refreshEvent may
        // have shown, and then returns. The order is: login, null device, rebooting, maintenance
        // status 3, expired.
        if (!LoginManager.getInstance().isLogin()) {
            hideLoadingView();
            IntentUtils.startLoginActivity(getContext(), new Bundle());
            return;
        }
        Log.i(TAG, "[trace] ------ actionStart -------- " + switchTab);
        if (deviceMachine == null) {
            hideLoadingView();
            Toast.makeText(getContext(), R.string.bp_ui_not_available_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (DeviceMachine.RebootEntity.isDeviceRebooting(deviceMachine)) {
            hideLoadingView();
            Toast.makeText(getContext(), R.string.bp_toast_cloud_phone_is_rebooting_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (deviceMachine.getMaintStatus() == 3) {
            hideLoadingView();
            Toast.makeText(getContext(), R.string.bp_ui_cp_repair_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        if (deviceMachine.isVailExpireDate()) {
            hideLoadingView();
            Toast.makeText(getContext(), R.string.bp_ui_device_already_expire_date, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading view stays up during the language sync; the callback moves on to the launch
        // whatever the result holds.
        showLoadingView();
        CloudSdkEngine.getInstance().applyAppLanguageToTelriBex(deviceMachine.getUserPhoneId(),
                result -> actionStartImplLast(deviceMachine, position, switchTab, pkgName));

    }

    private void actionStartImplLast(DeviceMachine deviceMachine, int position, boolean switchTab, String pkgName) {
        // Builds the float button, loading view and StartConfig for the chosen device, then opens
        // it either as a shared device or as an own device.
        hideLoadingView();
        FloatUIConfig floatUIConfig = new FloatUIConfig();
        // Fixed start position for the float icon: x -10, y 200.
        floatUIConfig.floatIconLocation = new int[]{-10, 200};

        AppUiConfig appUiConfig = CmsManager.getInstance().getAppUiConfig();
        AppUiConfig.FloatBall floatBall = appUiConfig.getFloatBall();
        if (floatBall != null) {
            // CMS float ball sizes are dp values, truncated to int and converted to px; the
            // default size is replaced only when both are positive. For example, 48.7 by 48 dp
            // becomes dp2px(48) by dp2px(48).
            int floatBallWidth = (int) floatBall.width;
            int floatBallHeight = (int) floatBall.height;
            if (floatBallWidth > 0 && floatBallHeight > 0) {
                floatUIConfig.floatBtnSize = new Size(SizeUtil.dp2px(getContext(), floatBallWidth),SizeUtil.dp2px(getContext(), floatBallHeight));
            }
            Drawable drawableFloatBallIcon = CmsManager.getInstance().getCacheDrawable(floatBall.icon);
            // A cached CMS icon is used for all three latency-state images; without a cached icon,
            // or without a CMS float ball, the default mipmap fills all three.
            if (drawableFloatBallIcon != null) {
                floatUIConfig.floatIconDrawable = drawableFloatBallIcon;
                floatUIConfig.floatBtnNetRTTImgDrawables = new Drawable[]{drawableFloatBallIcon, drawableFloatBallIcon, drawableFloatBallIcon};
            } else {
                floatUIConfig.floatBtnNetRTTImgResId = new int[]{R.mipmap.bp_ic_float_circle_btn, R.mipmap.bp_ic_float_circle_btn, R.mipmap.bp_ic_float_circle_btn};
            }
        } else {
            floatUIConfig.floatBtnNetRTTImgResId = new int[]{R.mipmap.bp_ic_float_circle_btn, R.mipmap.bp_ic_float_circle_btn, R.mipmap.bp_ic_float_circle_btn};
        }
        floatUIConfig.floatMenuLayoutResId = R.layout.bp_layout_cloudplay_float_menu_center;
        floatUIConfig.customizeViewIds = new int[] { R.id.bp_scroll_left_float_menu_container };
        floatUIConfig.floatMenuGravity = Gravity.CENTER;
        // One color for each of the three latency states of the menu.
        floatUIConfig.menuNetRTTColors = new String[]{"#FF79F747", "#FFF7D247", "#FFF7D247"};
        List<String> userDeviceIdList = mTelriBexLayout.getUserPhoneIdList();
        // The engine gets its own ArrayList copy of the layout's list, so later changes to the
        // layout's list do not alter the list given to the engine.
        CloudSdkEngine.getInstance().setDeviceBeanList(new ArrayList<>(mTelriBexLayout.getDeviceList()));
        List<String> deviceNameList = new ArrayList<>();
        // Names are built as the "my device" string plus a 1-based number; with 3 user phone ids
        // they are that string followed by 1, 2 and 3. The count also supplies setDeviceTotal.
        for (int i = 1; i <= userDeviceIdList.size(); i++) {
            deviceNameList.add(getResources().getString(R.string.bp_ui_my_device) + i);
        }

        LoadingUIConfig loadingUIConfig = new LoadingUIConfig();
        CloudAppBlurLoadingView customizeLoadingView = new CustomizeLoadingView(getContext());
        String strFilePath = LaunchHelper.getScreenshotPicturePath(deviceMachine.getUserPhoneId());
        Log.i(TAG,"getScreenshotPicturePath  "+strFilePath);
        // A saved screenshot of this device becomes the blurred loading background when the file
        // exists; otherwise a bundled desktop image is used.
        if (LaunchHelper.isExistScreenshotPicture(strFilePath)) {
            android.util.Log.i(TAG, "update loading blur background by screenshot path ");
            customizeLoadingView.setScreenThumb(strFilePath);
        } else {
            customizeLoadingView.setScreenThumb(UIHelper.getBitmapFromResId(getContext(), R.mipmap.bp_cloud_phone_desktop_tl));
        }
        loadingUIConfig.startLoadingView = customizeLoadingView;
        isPollingScreenshot = false;
        int screenshotInterval = 60;// 屏幕截图间隔
        Bundle expendParams = new Bundle();
        // An empty package falls back to the default package string.
        String secPkgName = TextUtils.isEmpty(pkgName) ? "qcom.android" : pkgName;
        // The first two entries of the cloud license array are the first two builder arguments.
        // The keeping time is validEndTimeStamp / 1000 truncated to int (5000 becomes 5).
        // expendParams is handed over here while still empty and is filled below only for shared
        // devices.
        StartConfig config = new StartConfig.Builder(AppConst.getCloudLicense()[0], AppConst.getCloudLicense()[1], "qcom.android")
                // 从云手机列表选中进入后不使用队列
                .setQueue(false)
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .setUserId(AppConst.USER_ID)
                .setUserPhoneId(deviceMachine.getUserPhoneId())
                .setBindStatus(deviceMachine.getBindStatus())
                .setDeviceId(String.valueOf(deviceMachine.getDeviceId()))
                .setInstanceId(deviceMachine.getInstanceId())
                .setRegionId(deviceMachine.getFkExtCloudRegionId())
                .setDeviceNameList(deviceNameList)
                .setDeviceTotal(userDeviceIdList.size())
                .setPosition(position)
                .setKeepingTime((int) (deviceMachine.getValidEndTimeStamp() / 1000))
                .customizeFloatUiConfig(floatUIConfig)
                .switchTelriBex(switchTab)
                // 自定义 loading 页面
                .setLoadingUIConfig(loadingUIConfig)
                .setScreenshotInterval(screenshotInterval)
                .enableUploadAppLocalTest(false)
                // 平板分屏
                .enableSpiltMultiTaskWindow(false)
                // 将云手机悬浮按钮的延迟信息展示为Ms
                .enableFloatButtonRTTMs(false)
                // 截图
                .setScreenShotWH(AppConst.SCREENSHOT_WMSIZE_DEFAULT)
                // 默认替用户打开系统面板
                .enableOpenSysBarDefault(true)
                .disableTphdAuthCtrlInSdk(false)
                .setIdleTime(0)
                .setSharedToken(deviceMachine.getToken())
                .setProtocol(deviceMachine.getProtocol())
                .setDomainName(AppConst.getHost())
                .setListener(mICloudSdkListener)
                .setLifecycleListener(mCloudPlayerFloatLifecycler)
                .setSecPkgName(secPkgName)
                // 扩展字段
                .setExpendParams(expendParams)
                .create();
        // A device shared with this user must have an AuthDeviceBean; without one, a "params
        // missing" toast shows and nothing starts.
        if (deviceMachine.isBeShared()) {
            AuthDeviceBean authDeviceBean = deviceMachine.getAuthDeviceBean();
            if (authDeviceBean == null) {
                ToastUtils.show(R.string.bp_toast_params_miss);
                return;
            }

            // A room id or room member id of 0 is treated as missing room data, and the launch
            // stops with a toast.
            if (authDeviceBean.getUserDeviceShareRoomId() == 0 ||
                    authDeviceBean.getUserDeviceShareRoomMemberId() == 0) {
                ToastUtils.show(R.string.bp_toast_room_info_miss);
                return;
            }
            // Role 0 and the room ids are written as strings; permissions become "1" when touch
            // permission is granted and "0" otherwise.
            expendParams.putInt("roomMemberRole", 0);
            expendParams.putString("userDeviceShareRoomId", authDeviceBean.getUserDeviceShareRoomId() + "");
            expendParams.putString("userDeviceShareRoomMemberId", authDeviceBean.getUserDeviceShareRoomMemberId() + "");
            expendParams.putString("permissions", authDeviceBean.isTouchPermission() ? "1" : "0");
            expendParams.putBoolean("isAudienceCanCloseControl", true);
            Log.i(TAG, "[trace]  cloudSdk.openSharedDevice()  ");
            CloudSdk.getInstance().openSharedDevice(getActivity(), config);
            return;
        }
        Log.i(TAG, "[trace]  cloudSdk.start()  ");
        // Own devices start through start(); shared-with devices returned above through
        // openSharedDevice().
        CloudSdk.getInstance().start(getActivity(), config);
    }

    private void syncInitDataToCloudApp() {
    }

    private boolean onCloudSdkMessage(int code, String msg) {
        // Returns true when an action was handled, and false for an empty message, unknown
        // actions, bad JSON and the branches that fall through. Both the SDK init listener and
        // each session's listener end up here.
        Log.i(TAG, "onMessage ==" + msg);
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String action = jsonObject.optString("action");
            String message = jsonObject.optString("message");
            int status = jsonObject.optInt("status");

            // On a successful launch, the launched id and the current toolbar tab id are saved as
            // the record; an empty id returns early with nothing saved.
            if ("onLaunchSuccess".equals(action)) {
                StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
                String startingId = startConfig.getUserPhoneId();
                if (TextUtils.isEmpty(startingId)) {
                    return true;
                }
                if (mTelriBexToolBarView != null) {
                    TelriBexRecordConfig telriBexRecordConfig = new TelriBexRecordConfig(startingId, mTelriBexToolBarView.getCurrentMenuSelectBean().getId());
                    TelriBexRecordConfig.save(telriBexRecordConfig);
                }

                requestGetOsAppApiTicket(startConfig);
                return true;
            } else if ("onTerminal".equals(action)) {
                // Client logs are uploaded on session end only in the YYX environment; the upload
                // result is only logged.
                if (AppConst.ENV == SdkConfig.CloudEnv.YYX) {
                    CloudSdkEngine.getInstance().uploadClientLog(getContext().getApplicationContext(), new ICloudSdkListener() {
                        @Override
                        public boolean onMessage(int code, String msg) {
                            Log.d(TAG, "uploadClientLog " + code + ", " + msg);
                            return false;
                        }

                    });
                }
                return true;
            } else if ("onChangePhone".equals(action)) {
                // The player asks to switch to another list position; the device at that position
                // is started with switchTab true, so the checker and the launch treat it as a
                // switch.
                int pos = jsonObject.optInt("position");
                DeviceMachine targetDevice = DeviceMachineUtil.findDevice(mTelriBexLayout.getDeviceList(), pos);
                actionStart(targetDevice, pos, true);
                return true;
            } else if ("onUploadLocalApps".equals(action)) {
                // Opens the upload-apps screen for the user phone id named in the message.
                String statusText = jsonObject.optString("status");
                String userPhoneId = jsonObject.optString("userPhoneId");
                Log.d(TAG, "ACTION_UPLOAD_LOCAL_APP resp status = " + statusText + ", userPhoneId = " + userPhoneId);
                Bundle bundle = new Bundle();
                bundle.putString("userPhoneId", userPhoneId);
                IntentUtils.startUploadAppsActivity(getContext(), bundle);
                return true;
            } else if ("onAppUploading".equals(action)
                    || "onFilesUploading".equals(action)
                    || "onImageUploading".equals(action)) {
                // Upload progress actions go to FileUploadManager, and its answer becomes this
                // method's result.
                return FileUploadManager.getInstance().handleCloudSdkMessage(action, jsonObject);
            } else if ("onScreenshotUpdate".equals(action)) {
                // A path and device id are both required; when the device is not in the current
                // list the branch falls through to the final return false.
                JSONObject eventData = jsonObject.optJSONObject("data");
                String path = eventData.optString("path");
                String eventDeviceId = eventData.optString("deviceId");
                Log.d(TAG, "ACTION_SCREENSHOT_UPDATE ---> " + path);
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(eventDeviceId)) {
                    return true;
                }
                String curDeviceId = eventDeviceId;
                try {
                    int pos = DeviceMachineUtil.findDevicePosition(mTelriBexLayout.getDeviceList(), curDeviceId);
                    if (pos > -1) {
                        onGetScreenshot(path, curDeviceId);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("onUserPermission".equals(action)) {
                Log.e(TAG, message);
                return true;
            } else if ("onStreamingData".equals(action)) {
                // Streaming stats are passed to the dash overlay, which ignores them when no dash
                // view exists.
                Log.i(TAG, "callback streaming data ==>  " + message);
                try {
                    mCloudPlayerFloatLifecycler.updateDashInfo(new JSONObject(message));
                } catch (Exception e) {
                    Log.i(TAG, "callback streaming data error ==> " + e);
                }
                return true;
            } else if ("onCloud2AppMessage".equals(action)) {
                JSONObject msgObject = jsonObject.optJSONObject("message");
                Log.d(TAG, msgObject.toString());
                String msgAction = msgObject.optString("action");
                if ("reboot_progress".equals(msgAction)) {
                    // Reboot progress is dropped once the fragment is detached or not added,
                    // because the list and layout would be stale.
                    if (isDetached() || !isAdded()) {
                        return true;
                    }
                    String rebootDeviceId = msgObject.optString("userPhoneId", "");
                    int rebootStatus = msgObject.optInt("status", DeviceMachine.RebootEntity.UNKNOWN_DEFAULT);
                    String rebootMsg = msgObject.optString("message");

                    DeviceMachine targetDevice = DeviceMachineUtil.findDevice(mTelriBexLayout.getDeviceList(), rebootDeviceId);
                    if (targetDevice == null) {
                        Log.w(TAG, "ignore handle reboot msg, unknown deviceId " + rebootDeviceId);
                        return true;
                    }
                    DeviceMachine.RebootEntity rebootEntity = new DeviceMachine.RebootEntity(rebootStatus, rebootMsg);
                    // hasNewStatus runs before setRebootEntity so it compares the stored entity
                    // with the incoming one; the item is redrawn only when they differ.
                    boolean isNewStatus = DeviceMachine.RebootEntity.hasNewStatus(targetDevice, rebootEntity);
                    targetDevice.setRebootEntity(rebootEntity);
                    // On FINISH the reboot state is cleared, the item redrawn and the list
                    // refreshed through the 2000 ms throttle, so several FINISH messages in quick
                    // succession share one refresh.
                    if (rebootStatus == DeviceMachine.RebootEntity.FINISH) {
                        mThrottleRebootHelper.post(() -> {
                            targetDevice.setRebootEntity(null);
                            mTelriBexLayout.notifyRefreshItem(rebootDeviceId);
                            refresh();
                        });
                    }

                    if (isNewStatus) {
                        mTelriBexLayout.notifyRefreshItem(rebootDeviceId);
                    } else {
                        Log.d(TAG, "ignore update because have not change.");
                    }
                } else if ("maintenance".equals(msgAction)) {
                    String maintMsg = msgObject.optString("message");

                } else if ("fetchTelriBexFile".equals(msgAction)) {
                    // This message is reported as unhandled so the caller can deal with it.
                    return false;
                }
                return true;
            } else if ("onFailureConnect".equals(action)) {
                // Status 5021002 leads to a new license request, and refresh() follows once that
                // request returns code 200.
                if (status == 5021002) {
                    Log.e(TAG, " onMessage invalid token ");
                    CloudSdkEngine.getInstance().requestCloudLicense(new Bundle(), new ICloudSdkListener() {
                        @Override
                        public boolean onMessage(int code, String msg) {
                            if (200 == code) {
                                refresh();
                            }
                            return true;
                        }

                    });

                }
                return true;
            }


            // Actions not matched above are reported as unhandled.
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    private void requestGetOsAppApiTicket(StartConfig config) {
    }

    private void checkAndHandleAppLink() {
    }

    private void handleAppLink(String link) {
    }

    private JSONObject sendVoiceAction(String userPhoneId, String actionName, boolean isRun) {
        //云机iD,事件名称
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("scriptApkPkgName", "com.cpscrip.game");
        dataMap.put("scriptApkLaunchActivity", "com.cpscrip.game/com.stardust.auojs.inrt.SplashActivity");
        dataMap.put("pkg", "com.fgcq.a64878");
        dataMap.put("event", actionName);
        Map<String, Object> data = new HashMap<>(1);
        data.put("type", "onStartCpScript");
        data.put("data", dataMap);
        JSONObject json = new JSONObject(data);
        if (isRun) {
            CloudAppClient.sendExtraMsgToCloudServiceInOffline(userPhoneId, json);
        } else {
            CloudAppClient.sendExtMessageToCloud(json.toString());
        }
        return json;
    }

    @Override
    public void onFreeBuyResult(boolean success) {
        if (success) {
            mNeedShowFreeBuyOpenDialog = true;
        } else {
            showPageToast(R.string.bp_toast_zero_buy_fail);
            mNeedShowFreeBuyOpenDialog = false;
        }
    }

    @Override
    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
        super.onMainActivityResult(requestCode, resultCode, data);
        // Reads and logs the SCAN_RESULT extra when the result is OK, and shows a retry toast for
        // any other result; exceptions, such as a null intent, are caught and printed.
        if (requestCode == 4101) {
            try {
                String retMsg = "";
                if (Activity.RESULT_OK == resultCode) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    retMsg = result;
                    Log.i(TAG, "SCAN_REQUEST_CODE result =" + retMsg);
                } else {
                    Toast.makeText(getContext(), R.string.bp_toast_no_scan_info_please_retry, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateDeviceShareByQrCodeForResult(boolean isSuccess, String errorMsg, String invitationCode) {

    }

    @Override
    public void onNotifyRemoteScreenshot(boolean isSuccess, String errorMsg, DeviceMachine machine, int position) {

    }

    @Override
    public void setLockControlSwitch(boolean isOpen) {
        // Shows the lock or unlock success toast to match the new switch state.
        showPageToast(isOpen ? R.string.bp_toast_lock_cp_success : R.string.bp_toast_unlock_cp_success);
    }


    @Override
    public void onGetDeviceList(int currentPage, PagingData<DeviceMachine> pagingData) {
        // The refresh flags and spinners are reset before the attachment check, so a response that
        // arrives after detach still leaves the page out of its refreshing state.
        mIsOnRefreshing = false;
        mTelriBexRefreshContainer.setRefreshing(false);
        mTelriBexLayout.setRefreshing(false);
        hideLoadingView();
        if (isDetached() || !isAdded()) {
            return;
        }
        List<DeviceMachine> dataList = pagingData.getRecords();
        // A null record list is treated as empty.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // A response that arrives after logout empties the list instead of showing the records.
        if (!LoginManager.getInstance().isLogin()) {
            dataList.clear();
            mTelriBexLayout.setDataList(dataList);
        } else {
            // 填充设备名称
            DeviceMachineUtil.fillDeviceName(dataList);

            // Page 1 (or a reported 0) replaces the list; higher pages are appended.
            if (pagingData.getCurrent() < 2) {
                mTelriBexLayout.setDataList(dataList);
            } else {
                mTelriBexLayout.addDataList(dataList);
            }

            // Last page when the first argument is 200 and the page is empty, or when the layout
            // holds at least the total, or when the current page equals the page count. With total
            // 45 and page size 20, page 3 brings the item count to 45, so the flag is set.
            if (currentPage == 200 && dataList.isEmpty() ||
                    mTelriBexLayout.getItemCount() >= pagingData.getTotal() ||
                    pagingData.getCurrent() == pagingData.getPages()) {
                mOnLastPageNo = true;
            }

        }
        mPageNo = pagingData.getCurrent();
        if (mPageNo == 0) {
            mPageNo = 1;
        }

        // Other views that show the device list get the updated list through this event.
        EventBus.getDefault().post(new OnRefreshMachineEvent("ACTION_FROM_SWITCH_POP", mTelriBexLayout.getDeviceList()));

        // Native link errors from the SDK are caught here so that the page-ready, banner and
        // notification steps below still run.
        try {
            CloudSdk.getInstance().setDeviceList(mTelriBexLayout.getUserPhoneIdList());
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i(TAG, " getDeviceList end ");
        // The empty page is shown only on the sharing and shared-with tabs; an empty list on tab 0
        // shows no empty page here.
        if (mTelriBexLayout.getDeviceList().isEmpty()) {
            TitleTextBean currentMenuSelectBean = mTelriBexToolBarView.getCurrentMenuSelectBean();
            if (currentMenuSelectBean != null && currentMenuSelectBean.getId() !=0) {
                mTelriBexLayout.showEmptyPage();
            }
        }

        // Order matters: the free-buy dialog check needs the new list, and the notification launch
        // runs last, once mIsOnRefreshing is false and the list is current.
        checkShowFreeBuyOpenDialog();

        handlePageDataReady();
        EventBus.getDefault().post(new RefreshMineSkuBannerEvent(DeviceMachineUtil.getSkuBannerItemList(mTelriBexLayout.getDeviceList())));

        checkActionStartByNotification();
    }

    @Override
    public void onRequestBeSharedDeviceListResult(int code, HttpResult<PagingData<DeviceMachine>> result) {
        // The result code is passed as the first argument, where onGetDeviceList compares it with
        // 200 to detect an empty last page.
        onGetDeviceList(code, result.getData());
    }

    @Override
    public void onRequestSharingDeviceListResult(int code, HttpResult<PagingData<DeviceMachine>> result) {
        onGetDeviceList(code, result.getData());
    }

    @Override
    public void onGetScreenshot(String imageFilePath, String userPhoneId) {
        // Screenshot updates without a device id are ignored. While a list request is pending they
        // are also dropped, since the items are about to be replaced.
        if (TextUtils.isEmpty(userPhoneId)) {
            return;
        }
        if (!isDetached() && isAdded()) {
            if (mIsOnRefreshing) {
                Log.i(TAG, "refreshing, ignore refresh screenshot refresh.");
                return;
            }
            // The force flag is used only by the first update after a refresh and then cleared.
            mTelriBexLayout.notifyRefreshScreenshot(userPhoneId, mNeedForceRefreshScreenshotFlag);
            mNeedForceRefreshScreenshotFlag = false;
        }
    }

    @Override
    public void checkShowMultipleEmptyPage() {
        // The toolbar redraws itself before the layout decides on its multiple-empty page.
        mTelriBexToolBarView.refreshUi();
        mTelriBexLayout.checkShowMultipleEmptyPage();
    }

    @Override
    public void refresh() {
        // Without network the error layout shows and every refreshing state is cleared, so the
        // page does not stay in a refreshing state.
        if (!NetWorkUtil.isNetworkServiceAvailable(getContext())) {
            showNetErrorLayout(true);
            hideLoadingView();
            mIsOnRefreshing = false;
            mTelriBexLayout.setRefreshing(false);
            return;
        }
        // Before the UI SDK is ready the call returns after clearing the flags; the SDK init
        // callback calls refresh() again later.
        if (!CloudUISdk.getInstance().isUISdkInitialized()) {
            Log.d(">>>", "sdk not init");
            mIsOnRefreshing = false;
            mTelriBexLayout.setRefreshing(false);
            return;
        }
        mIsOnRefreshing = true;
        mNeedForceRefreshScreenshotFlag = true;
        TitleTextBean currentMenuSelectBean = mTelriBexToolBarView.getCurrentMenuSelectBean();
        // A missing selection or tab id 0 loads the full home list; ids 1 and 2 load the sharing
        // and shared-with lists, both from page 1.
        if (currentMenuSelectBean != null && currentMenuSelectBean.getId() != 0) {
            if (currentMenuSelectBean.getId() == 1) {
                requestShareDeviceList(1);
            } else if (currentMenuSelectBean.getId() == 2) {
                requestBeShareDeviceList(1);
            }
        } else {
            refreshAllDeviceList();
        }
    }

    public void refreshAndThrottle() {
        // The flag goes up at once, before the throttled refresh runs, so buy clicks and
        // screenshot or notification handling wait through the delay.
        mIsOnRefreshing = true;
        mThrottleRefreshHelper.post(this::refresh);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(OnRefreshTelriBexListEvent event) {
        // The event can show the loading view first; refresh() or the list response hides it
        // again.
        if (event.isShowLoadingView) {
            showLoadingView();
        }
        if (event.isDelay) {
            refreshAndThrottle();
        } else {
            refresh();
        }
    }


    @Override
    public void showFreeBuyView() {
        mTelriBexLayout.showFreeBuy();
    }

    @Override
    public void showBuyNowView() {
        mTelriBexLayout.showBuyNow();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLoginEvent(LoginEvent event) {
        Log.d(TAG, " onEventBusLoginEvent received ");
        if (event == null) {
            return;
        }
        // The toolbar shows the new login state first. A login refreshes only after the first load
        // finished, because until then the start-up flow brings the list. A logout shows the
        // not-logged-in view.
        mTelriBexToolBarView.refreshLoginStatusUi(event.isLogin);
        mNeedShowFreeBuyOpenDialog = false;
        if (event.isLogin) {
            if (mIsPageInitReady) {
                refresh();
            }
        } else {
            showNotLoginView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApkCheckSecurity(ApkCheckEvent event) {
        Log.d(TAG, "onEventBusApkCheckSecurity ");
        // When the integrity check fails, a dialog that cannot be cancelled appears, and its
        // confirm button ends the app process.
        if (!AppIntegrityChecker.isAppIntegrityOK(getContext())) {
            new AlertTipDialog.Builder(getContext()).setTitle(R.string.bp_dialog_title_reminder)
                    .setMessage(R.string.bp_dialog_apk_check_hashcode_msg).setCancelable(false)
                    .setConfirmButton(R.string.bp_dialog_ui_ok, (di, which) -> {
                        SystemUtils.killApp();
                        di.dismiss();
                    })
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusUiEvent(UiEvent event) {
        if (event == null) {
            return;
        }
        Object data = event.getData();
        int key = event.getKey();
        // Key 1 opens the switch-device popup anchored to the view carried in the event data,
        // which must be of type ShowSwitchDeviceData. Key 3 selects tab 2 and refreshes; other
        // keys are ignored.
        if (key == 1) {
            showSwitchMachinePop(((UiEvent.ShowSwitchDeviceData) data).view);
        } else if (key == 3) {
            mTelriBexToolBarView.selectTitleItem(2, false);
            refresh();
        }
    }

    @Override
    public void showNotLoginView() {
        // Empties the list, shows the buy-now view when SaaS is enabled and the free-buy view
        // otherwise, selects tab 0, stops all spinners and clears the splash views immediately.
        if (mTelriBexLayout == null) {
            return;
        }
        mTelriBexLayout.setRefreshing(false);
        mTelriBexLayout.setDataList(new ArrayList<>());
        if (SaasAssistant.isEnable()) {
            showBuyNowView();
        } else {
            showFreeBuyView();
        }
        mTelriBexToolBarView.selectTitleItem(0, false);
        mTelriBexRefreshContainer.setRefreshing(false);
        hideLoadingView();
        SplashView.clearAllSplashView(getActivity());
        EventBus.getDefault().post(new RefreshMineSkuBannerEvent(DeviceMachineUtil.getSkuBannerItemList(mTelriBexLayout.getDeviceList())));
        mIsOnRefreshing = false;
        // Marks the page ready without going through handlePageDataReady, so later login events
        // refresh directly.
        mIsPageInitReady = true;
    }

    /**
     * 检查是否显示免费用户第一次开云机弹框
     */
    private void checkShowFreeBuyOpenDialog() {
        // Only a list with exactly one device qualifies, and that device must come from a
        // zero-price order while the flag from onFreeBuyResult is set. The flag is cleared before
        // the dialog shows, and confirming starts that device at position 0.
        if (mTelriBexLayout.getDeviceList().size() != 1) {
            return;
        }
        DeviceMachine deviceMachine = mTelriBexLayout.getDeviceList().get(0);
        if (deviceMachine.isFromZeroBuy() && mNeedShowFreeBuyOpenDialog) {
            mNeedShowFreeBuyOpenDialog = false;
            new TelriBexOpenSuccessDialog.Builder(getContext())
                    .setOnConfirmClickListener(view -> actionStart(deviceMachine, 0, false))
                    .show();
        }
    }

    private void refreshAllDeviceList() {
        // Always asks for the first page with PAGE_SIZE.
        mPresenter.requestHomeDeviceList(1, PAGE_SIZE);
    }

    private void requestAllDeviceList(int curPageNo) {
        mPresenter.requestHomeDeviceList(curPageNo, PAGE_SIZE);
    }

    private void loadMoreDeviceList() {
        // Makes only one next-page request at a time and none after the last page; mPageNo is
        // raised before the request is sent.
        if (!mIsOnRefreshing && !mOnLastPageNo) {
            mIsOnRefreshing = true;
            mPageNo++;
            mPresenter.requestHomeDeviceList(mPageNo, PAGE_SIZE);
        }
    }

    private void requestShareDeviceList(int curPageNo) {
        // The sharing and shared-with requests pass the page number and size in a Bundle under the
        // keys pageNo and pageSize.
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", curPageNo);
        bundle.putInt("pageSize", PAGE_SIZE);
        mPresenter.requestSharingDeviceList(bundle);
    }

    private void requestBeShareDeviceList(int curPageNo) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", curPageNo);
        bundle.putInt("pageSize", PAGE_SIZE);
        mPresenter.requestBeSharedDeviceList(bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceNameEvent(OnRefreshDeviceNameEvent event) {
        DeviceMachine deviceMachine = event.deviceMachine;
        // Only the renamed item is redrawn; the list is not reloaded.
        if (deviceMachine != null && mTelriBexLayout != null) {
            mTelriBexLayout.notifyRefreshItem(deviceMachine.getUserPhoneId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenEvent(OpenTelriBexEvent event) {
        // A link goes to handleAppLink; device data starts that device through the checker with
        // its own position and switch flag.
        OpenTelriBexEvent.Data data = event.getData();
        if (data instanceof OpenTelriBexEvent.LinkData) {
            String link = ((OpenTelriBexEvent.LinkData) data).link;
            handleAppLink(link);
        } else if (data instanceof OpenTelriBexEvent.DeviceData) {
            OpenTelriBexEvent.DeviceData deviceData = (OpenTelriBexEvent.DeviceData) data;
            actionStart(deviceData.deviceBean,deviceData.pos,deviceData.isSwitch);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceEvent(RefreshDeviceEvent event) {
        // When the device is not in the list, the list is reloaded. Otherwise the hide, password
        // and blur flags are copied onto the listed object. A device that became visible reloads
        // the list, one that became hidden is removed and the banner updated, and any other change
        // only redraws the item.
        if (event == null) return;
        DeviceMachine machine = event.getDevice();
        MachineBean srcMachine = event.getSrcDevice();
        if (machine == null || srcMachine == null) {
            return;
        }

        // 更新操作
        List<DeviceMachine> machineList = mTelriBexLayout.getDeviceList();
        int pos = DeviceMachineUtil.findDevicePosition(machineList, machine.getUserPhoneId());
        if (pos == -1) {
            refresh();
        } else {
            DeviceMachine writeBack = machineList.get(pos);
            writeBack.setEnableHide(machine.isEnableHide());
            writeBack.setEnablePassword(machine.isEnablePassword());
            writeBack.setEnableBlurThumbnail(machine.isEnableBlurThumbnail());
            if (machine.isEnableHide() != srcMachine.isEnableHide() && !machine.isEnableHide()) {
                refresh();
            } else if (machine.isEnableHide() != srcMachine.isEnableHide()) {
                machineList.remove(pos);
                mTelriBexLayout.setDataList(machineList);
                EventBus.getDefault().post(new RefreshMineSkuBannerEvent(DeviceMachineUtil.getSkuBannerItemList(mTelriBexLayout.getDeviceList())));
            } else {
                mTelriBexLayout.notifyRefreshItem(machine.getUserPhoneId());
            }
        }
    }

    @Override
    public void refreshSwitchItem(DeviceMachine machine) {
        // A null machine is ignored; any other machine reloads the whole list instead of updating
        // one item.
        if (machine == null) {
            return;
        }
        refresh();
    }


    @Override
    public void setAllDeviceVerifySwitch(boolean openSwitch) {
        MachineManagerViewHelper.setAllDeviceVerifySwitch(this,openSwitch);
    }

    /**
     * Listener passed to each session's StartConfig: messages go to onCloudSdkMessage, and menu
     * clicks on the player's control panel are handled here. Returning true marks the click as
     * consumed.
     */
    private final ICloudSdkListener mICloudSdkListener = new ICloudSdkListener() {
        @Override
        public boolean onMessage(int code, String msg) {
            return onCloudSdkMessage(code,msg);
        }

        @Override
        public boolean onMenuClick(Context context, View view) {
            Log.d(TAG,"onMenuClick " + view + ", " + view.getId());
            if (view.getId() == R.id.sq_cloudplay_ctrl_panel_btn_samescreen) {
                // The same-screen button is consumed with no action on this page.
                return true;
            } else if (view.getId() == R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone) {
                showSwitchMachinePop(view);
                return true;
            } else if (view.getId() == R.id.sq_cloudplay_ctrl_panel_btn_share) {
                // Sharing is refused for a device that is itself shared with this user; other
                // devices open the authorization screen with the current session's user phone id.
                String userphoneId = ((CloudSdk) CloudSdk.getInstance()).getStartConfig().getUserPhoneId();
                if (mTelriBexLayout != null) {
                    DeviceMachine deviceMachine = DeviceMachineUtil.findDevice(mTelriBexLayout.getDeviceList(), userphoneId);
                    if (deviceMachine != null && deviceMachine.isBeShared()) {
                        ToastUtils.show(R.string.bp_toast_device_be_shared_can_not_share);
                        return true;
                    }
                }
                IntentUtils.startAuthorizedActivity(getContext(),userphoneId);
                return true;
            }
            return false;
        }
    };


    private void showDeviceBottomSettingMenu(Context context,DeviceMachine device) {
        // The presenter carries out each menu action on the device it is given; renaming, locking
        // and restarting match the card buttons of the same name.
        new PopupMachineSettingView.Builder(context,device)
               .setNeedCheckScreenLock(true)
               // The cards of the share lists carry the share data that the room items send.
               .isShowAsRoomManager(device.getAuthDeviceBean() != null)
               .setListener(new PopupMachineSettingView.OnItemActionListener() {
            @Override
            public void onModifyDeviceName(DeviceMachine machine, String deviceNewName) {
                mPresenter.requestRemoteSetDeviceAliases(machine, deviceNewName);
            }

            @Override
            public void onLockMachineDevice(DeviceMachine machine, boolean isClose) {
                mPresenter.updateEnableOperationLockPassword(isClose);
            }

            @Override
            public void onManagerMachine(DeviceMachine machine) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("device_machine", machine);
                TransferArguments arguments =  new TransferArguments(TAG,bundle);
                // The device is passed to the manager page as a Serializable inside
                // TransferArguments, with this class's TAG.
                IntentUtils.startMachineManagerPage(getContext(),arguments);
            }

            @Override
            public void onRechargeDevice(DeviceMachine machine) {
                FlutterUiSdk.startFlutterActivityRecharge(context,machine.getUserPhoneId());
            }

            @Override
            public void onHideMachineDevice(DeviceMachine machine, boolean hide) {
                mPresenter.updateHideDevice(device, hide);
            }

            @Override
            public void onResetDevice(DeviceMachine machine) {
                // 恢复出厂设置
                mPresenter.requestRemoteResetDevice(machine);
            }

            @Override
            public void onRestartDevice(DeviceMachine machine) {
                mPresenter.requestRemoteRestartDevice(machine,null);
            }
        }).show();
    }
    /**显示切换机型*/
    private void showSwitchMachinePop(View view) {
        // Lists the layout's current devices in a bottom popup grid; a tap switches the running
        // session, and the settings button opens the device menu.
        Context context = view.getContext();
        PopupGridSwitchMachineView gridView = new PopupGridSwitchMachineView(context, mTelriBexLayout.getDeviceList(),true);

        gridView.setOnChildClickListener((v, viewId, machine, position, extra) -> {
            switch (viewId) {
                case OnChildClickListener.TYPE_CLICK_ITEM:
                case OnChildClickListener.TYPE_CLICK_OPEN_CP: {
                    // The SDK's current StartConfig is marked as a switch and reused; tapping the
                    // device that is already running only shows a toast.
                    StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
                    startConfig.setSwitchTelriBex(true);
                    String userPhoneId = startConfig.getUserPhoneId();
                    if (userPhoneId != null && userPhoneId.equals(machine.getUserPhoneId())) {
                        ToastUtils.show(R.string.bp_toast_cloud_phone_already_on);
                        return ;
                    }
                    LaunchHelper.actionChangeDevice(getContext(), startConfig, position, value -> {
                        Log.i(TAG, "云机player内切换云机");
                        Activity activity = ActivityKit.getInstance().getCurrentActivity();
                        // After the switch, the foreground activity is closed unless it is this
                        // fragment's own host activity.
                        if (activity != null && getActivity() != activity) {
                            activity.finish();
                        }
                    });
                    break;
                }

                case OnChildClickListener.TYPE_CLICK_SETTING: {
                    showDeviceBottomSettingMenu(context,machine);
                    break;
                }


                default: {
                    break;

                }
            }
        });
        XPopupDialogHelper.getInstance().showBottomPopup(context, gridView);
    }


    /**
     * Adds a dash info text to the player's root view when the CMS float window enables it, and
     * fills it from streaming data. It is static and shared by all sessions started from the page.
     */
    private static class CloudPlayerLifecycleListener implements ILifecycleListener {

        private TextView mTvDashInfo;

        private void updateDashInfo(JSONObject jsonObject) {
            // Does nothing when no dash view is attached, for example when the CMS switch is off
            // or the player was destroyed.
            if (mTvDashInfo == null) {
                return;
            }
            try {
                int rtt = jsonObject.optInt("rtt");
                int delay = (int) (Math.random() * 11) - 5 + (rtt * 2);
                String info = String.format("Fps:%s, Bitrate:%s, Delay:%s, rtt:%s, resolution:%s, uplink:%skbps, downlink:%skbps",
                        jsonObject.optString("fps"), jsonObject.optString("br"), delay + "",
                        rtt + "", jsonObject.optString("resolution"), jsonObject.optString("uplink"), jsonObject.optString("downlink"));
                mTvDashInfo.setText(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(View rootView) {
            // An existing dash view inside the player's layout is reused; otherwise one is
            // inflated and added to the root view.
            if (CmsManager.getInstance().getFloatWindow() != null && CmsManager.getInstance().getFloatWindow().enableDashInfo) {
                ViewGroup rootViewGroup = (ViewGroup) rootView;
                mTvDashInfo = rootViewGroup.findViewById(R.id.bp_tv_float_dash_info);
                if (mTvDashInfo == null) {
                    View view = LayoutInflater.from(rootViewGroup.getContext()).inflate(R.layout.bp_layout_float_dash_info, rootViewGroup, false);
                    mTvDashInfo = view.findViewById(R.id.bp_tv_float_dash_info);
                    rootViewGroup.addView(view);
                }
            }
        }

        @Override
        public void onDestroy() {
            // Drops the view reference so later streaming data cannot reach a destroyed player
            // view.
            mTvDashInfo = null;
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }
    }

    private void showAiVoiceAssistantDialog(DeviceMachine machine, int position) {
        // A keyword above 1 picks the device at keyword - 1 in the current list (keyword 3 gives
        // index 2); 0 or 1 keeps the tapped device, and an index past the end shows a toast.
        Dialogs.showAiVoiceAssistantDialog(getContext(), (dialog, result, keyword) -> {
            dialog.dismiss();
            List<DeviceMachine> deviceList = mTelriBexLayout.getDeviceList();
            DeviceMachine targetMachine = machine;
            if (keyword > 1) {
                int index = keyword - 1;
                if (index < deviceList.size()) {
                    targetMachine = deviceList.get(index);
                } else {
                    ToastUtils.show(R.string.bp_toast_un_find_cp_num);
                    return;
                }
            }

            // The actionName from the assistant result is sent offline to the chosen device,
            // followed by a toast confirming it was sent.
            String actionName = result.getData().optString("actionName");
            sendVoiceAction(targetMachine.getUserPhoneId(), actionName, true);
            ToastUtils.show(R.string.bp_ui_toast_have_send_action);
        });
    }


    public void actionShortCutStart(Bundle bundle) {
        // Starts a device from a shortcut Bundle. The device found by user phone id is reused and
        // its fields overwritten; otherwise a new DeviceMachine is filled. The position is -1 when
        // the device is not listed.
        try {
            String pkgName = bundle.getString("pkgName");
            String userPhoneId = bundle.getString("userPhoneId");
            DeviceMachine deviceMachine = DeviceMachineUtil.findDevice(mTelriBexLayout.getDeviceList(), userPhoneId);
            if (deviceMachine == null) {
                deviceMachine = new DeviceMachine();
            }
            int position = DeviceMachineUtil.findDevicePosition(mTelriBexLayout.getDeviceList(), userPhoneId);
            deviceMachine.setFkCpTnUserId(bundle.getLong("userId"));
            if (!TextUtils.isEmpty(userPhoneId)) {
                // A non-numeric user phone id throws NumberFormatException here, and the catch
                // below shows the shortcut error toast.
                deviceMachine.setCpTnUserDeviceId(Long.parseLong(userPhoneId));
            }
            deviceMachine.setBindStatus(bundle.getInt("bindStatus"));
            deviceMachine.setDeviceId(bundle.getString("deviceId"));
            deviceMachine.setInstanceId(bundle.getString("instanceId"));
            deviceMachine.setFkTenantId(bundle.getLong("memberId"));

            DeviceMachine deviceToStart = deviceMachine;
            // The check uses switchTab false; on success the launch continues through
            // actionStartImpl with the shortcut's package.
            new TelriBexStartChecker(getContext(), deviceMachine, false)
                    .startCheck(result -> {
                        if (result.isSuccess()) {
                            actionStartImpl(deviceToStart,position,false,pkgName);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.bp_ui_shortcut_launch_error, true, Gravity.CENTER);
        }

    }

}
