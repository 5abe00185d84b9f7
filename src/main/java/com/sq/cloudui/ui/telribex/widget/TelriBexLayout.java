/*
 * Keeps one mode view per LayoutMode in a map, shows only the selected one, and pushes every
 * device list, item refresh, page position and lock-state change to all of them. The device list
 * lives in MemoryHolder's shared list, which setDataList and addDataList update before fanning out
 * to the mode views. Adapter clicks from the mode views are handled here for upload, lock, share
 * and contacts, and any other type goes to the listener set with setOnAdapterChildClickListener.
 * Buy-area clicks go to the OnItemChildClickListener as CLICK_TYPE codes. Screenshot refreshes can
 * be throttled per mode and device through Config, and a refresh bar is shown and hidden by
 * setRefreshing.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.thirdpart.eventbus.UiEvent;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.telribex.setting.LayoutMode;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State shared across methods: the current LayoutMode, the mode-to-view map and the per-mode,
 * per-device screenshot timestamps. All of them are created in findViews, so the methods that read
 * them expect findViews to have run.
 */
public class TelriBexLayout extends BaseWidgetView {

    private static final String TAG = TelriBexLayout.class.getSimpleName();

    // 卡片布局
    private CardListModeLayout mCardListLayout;
    private CardBannerLayout mCardBannerLayout;
    private ListItemModeLayout mItemListLayout;
    private ImmersionModeLayout mImmersionLayout;
    private FourGridPagerModeLayout mFourGridPagerLayout;
    // 空布局 (可购买)
    private ViewGroup mEmptyBuyLayout;
    // 空布局的卡片
    private View mEmptyCardLayout;
    // 免费购卡片
    private View mFreeBuyCardLayout;

    // 按钮：购买
    private TextView mBtnSubmitBuy;
    // 按钮，免费购
    private TextView mBtnFreeBuy;
    // TextView, 免费购规则说明
    private TextView mTvSkuBuyRule;
    // 刷新进度条布局
    private View mRefreshBarLayout;
    // 刷新文本提示
    private TextView mRefreshTextView;

    /**
     * Read by the delayed hide posted in setRefreshing, so a refresh that restarts within the
     * delay keeps the bar visible.
     */
    private boolean mRefreshing;
    /**
     * Receives adapter clicks that initListener does not handle itself, and the lock click once
     * its confirmation callback runs.
     */
    private BaseMachineListAdapter.OnChildClickListener mAdapterChildClickListener;
    /**
     * Receives buy-area clicks with a CLICK_TYPE_* code and null data.
     */
    private OnItemChildClickListener mOnItemChildClickListener;

    /**
     * key 是：{@link LayoutMode}
     */
    private HashMap<LayoutMode, BaseCpModeLayout> mCpModelLayoutMap;
    /**
     * 设备截图上次刷新记录, key 是：{@link LayoutMode#name} + "_" + UserPhoneId。
     */
    private HashMap<String, Long> mScreenshotRefreshRecord;
    /**
     * Set only by setLayoutViewMode, and only after that mode's view is found in the map.
     */
    private LayoutMode mLayoutViewMode;
    /**
     * A plain list: the same listener can be added twice and is then notified twice; remove drops
     * one occurrence.
     */
    private List<OnLayoutModeChangeListener> mOnLayoutModeChangeListeners;
    // 支持切换的布局列表
    private LayoutMode[] sSupportLayoutModeList = {
            LayoutMode.CARD_LIST, LayoutMode.FOUR_GRID_PAGER
    };
    // config
    private Config mConfig;
    /**
     * Called each time setRefreshing(true) runs, after the bar is shown.
     */
    private OnRefreshListener mOnRefreshListener;
    /**
     * 存储分页视图的一些公共配置
     */
    public static class Config {
        // 每个视图的截屏刷新间隔，未配置时使用默认间隔
        private HashMap<LayoutMode, Long> mScreenshotRefreshLimit = new HashMap<>();
        /**
         * Null means no default, so a mode with no entry of its own is not throttled.
         */
        private Long mDefaultLimitScreenshotIntervalTime = null;

        /**
         * The per-mode value wins, otherwise the default, which may be null. Example: default 3000
         * and CARD_LIST 1000 give 1000 for CARD_LIST and 3000 for FOUR_GRID_PAGER.
         */
        public Long getScreenshotTimeLimitElseDefault(LayoutMode layoutMode) {
            Long time = mScreenshotRefreshLimit.get(layoutMode);
            if (time == null) {
                time = mDefaultLimitScreenshotIntervalTime;
            }
            return time;
        }

        /**
         * Returns this so settings can be chained, e.g.
         * config().setLimitScreenshotIntervalTimeDefault(3000).setLimitScreenshotIntervalTime(LayoutMode.CARD_LIST,
         * 1000).
         */
        public Config setLimitScreenshotIntervalTime(LayoutMode layoutMode, long limitTimeMs) {
            mScreenshotRefreshLimit.put(layoutMode, limitTimeMs);
            return this;
        }

        public Config setLimitScreenshotIntervalTimeDefault(long limitTimeMs) {
            mDefaultLimitScreenshotIntervalTime = limitTimeMs;
            return this;
        }
    }

    // 购买动作
    public static final int CLICK_TYPE_BUY_LAYOUT = 1;
    // 免费购帮助动作
    public static final int CLICK_TYPE_FREE_BUY_TIP = 2;
    // 提交购买
    public static final int CLICK_TYPE_SUBMIT_BUY = 3;
    // 提交免费购
    public static final int CLICK_TYPE_SUBMIT_FREE_BUY = 4;

    public TelriBexLayout(@NonNull Context context) {
        this(context, null);
    }

    public TelriBexLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TelriBexLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TelriBexLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_device_page_widget;
    }

    @Override
    protected void findViews(View view) {
        // Collections and config are created before anything reads them: initCpModelLayout fills
        // the map, and setLayoutViewMode and initListener both walk it.
        mConfig = new Config();

        mCpModelLayoutMap = new HashMap<>();
        mScreenshotRefreshRecord = new HashMap<>();
        mOnLayoutModeChangeListeners = new ArrayList<>();

        mCardListLayout = findViewById(R.id.bp_cpl_card_list_mode_layout);
        mCardBannerLayout = findViewById(R.id.bp_cpl_card_banner_mode_layout);
        mItemListLayout = findViewById(R.id.bp_cpl_item_list_mode_layout);
        mImmersionLayout = findViewById(R.id.bp_cpl_immersion_mode_layout);
        mFourGridPagerLayout = findViewById(R.id.bp_cpl_four_grid_mode_layout);

        mEmptyBuyLayout = findViewById(R.id.bp_cpl_layout_content_empty);
        mEmptyCardLayout = findViewById(R.id.bp_cpl_card_empty);
        mFreeBuyCardLayout = findViewById(R.id.bp_cpl_card_free_buy);

        mBtnSubmitBuy = findViewById(R.id.bp_tv_sku_buy_submit);
        mBtnFreeBuy = findViewById(R.id.bp_tv_sku_free_buy_submit);
        mTvSkuBuyRule = findViewById(R.id.bp_tv_sku_buy_rule);

        mRefreshBarLayout = findViewById(R.id.bp_cpl_refresh_bar_layout);
        mRefreshTextView = findViewById(R.id.bp_cpl_refresh_bar_text);

        // Order matters: with an empty map, setLayoutViewMode would log and leave no mode
        // selected, and no mode view would get the adapter click handler.
        initCpModelLayout();
        setLayoutViewMode(LayoutMode.CARD_LIST);
        initListener();
    }

    private void initCpModelLayout() {
        // Only views that findViewById found are registered. A mode whose view is absent is
        // rejected by setLayoutViewMode and skipped by every fan-out loop.
        if (mCardBannerLayout != null) {
            mCpModelLayoutMap.put(LayoutMode.CARD_BANNER, mCardBannerLayout);
        }
        if (mItemListLayout != null) {
            mCpModelLayoutMap.put(LayoutMode.ITEM_LIST, mItemListLayout);
        }
        if (mImmersionLayout != null) {
            mCpModelLayoutMap.put(LayoutMode.IMMERSION, mImmersionLayout);
        }
        if (mFourGridPagerLayout != null) {
            mCpModelLayoutMap.put(LayoutMode.FOUR_GRID_PAGER, mFourGridPagerLayout);
        }
        if (mCardListLayout != null) {
            mCpModelLayoutMap.put(LayoutMode.CARD_LIST, mCardListLayout);
        }
    }

    private void initListener() {
        // Checks run in order: a logged-out user is sent to login, then a disabled payment feature
        // shows a toast, and only then is CLICK_TYPE_SUBMIT_BUY passed on.
        mBtnSubmitBuy.setOnClickListener(v -> {
            if (!LoginManager.getInstance().isLogin()) {
                IntentUtils.startLoginActivity(getContext(), new Bundle());
                return;
            }
            if (!CmsManager.getInstance().isEnablePayment()) {
                // 如果不开放支付功能，则不走售卖流程
                ToastUtils.show(R.string.bp_toast_not_open_buy_feat);
                return;
            }
            performChildClickListener(v, CLICK_TYPE_SUBMIT_BUY);
        });
        // Free-buy and empty-area clicks are passed on without the login or payment checks.
        mBtnFreeBuy.setOnClickListener(v -> performChildClickListener(v, CLICK_TYPE_SUBMIT_FREE_BUY));
        mEmptyBuyLayout.setOnClickListener(v -> performChildClickListener(v, CLICK_TYPE_BUY_LAYOUT));

        for (IModeLayout iModeLayout : mCpModelLayoutMap.values()) {
            if (mCpModelLayoutMap == null) {
                continue;
            }
            // A new handler is created for each mode view. It consumes the upload, contacts, lock
            // and share types itself and forwards every other type unchanged.
            iModeLayout.setOnAdapterChildClickListener(new BaseMachineListAdapter.OnChildClickListener() {
                @Override
                public void onItemClick(View childView, int type, DeviceMachine deviceMachine, int position, Object data) {
                    Bundle bundle = new Bundle();
                    switch (type) {
                        case TYPE_CLICK_APP_UPLOAD:
                            // 上传应用
                            if (!CloudSdkEngine.getInstance().isHasStartedDevice(deviceMachine.getUserPhoneId())) {
                                ToastUtils.show(R.string.bp_toast_device_have_not_started_can_not_upload);
                                return;
                            }

                            // Both upload types open the same activity and differ only in
                            // selectTabName.
                            bundle.putString("userPhoneId", deviceMachine.getUserPhoneId());
                            bundle.putString("selectTabName", "uploadApp");
                            IntentUtils.startUploadAppsActivity(getContext(), bundle);
                            break;
                        case TYPE_CLICK_CONTRACTS_UPLOAD:
                            ToastUtils.show(R.string.bp_ui_not_open);
                            break;
                        case TYPE_CLICK_LOCK_CP:
                            // 锁定 / 解锁云手机
                            boolean isToLock = !childView.isSelected();
                            handleClickLockOrUnLockCp(childView, isToLock, deviceMachine, position, data);
                            break;
                        case TYPE_CLICK_PHOTO_UPLOAD:
                            // 上传图片
                            if (!CloudSdkEngine.getInstance().isHasStartedDevice(deviceMachine.getUserPhoneId())) {
                                ToastUtils.show(R.string.bp_toast_device_have_not_started_can_not_upload);
                                return;
                            }

                            bundle.putString("userPhoneId", deviceMachine.getUserPhoneId());
                            bundle.putString("selectTabName", "uploadPic");
                            IntentUtils.startUploadAppsActivity(getContext(), bundle);
                            break;
                        case TYPE_CLICK_SHARE_CP:
                            // 检查分享状态
                            if (deviceMachine.getShareStatus() == DeviceMachine.STATUS_SHARING) {
                                // 已分享
                                ToastUtils.show(R.string.bp_toast_share_fail_already_share);
                            } else if (deviceMachine.isBeShared()) {
                                // 被分享
                                ToastUtils.show(R.string.bp_toast_device_be_shared_can_not_share);
                                // A device that was shared to this user cannot be shared on;
                                // returning here stops before the authorization screen opens.
                                return;
                            }

                            // 共享操作控制
                            IntentUtils.startAuthorizedActivity(getContext(), deviceMachine.getUserPhoneId());
                            break;
                        default: {
                            // Unhandled types reach the outer listener only if one is set;
                            // otherwise they are dropped.
                            if (mAdapterChildClickListener != null) {
                                mAdapterChildClickListener.onItemClick(childView, type, deviceMachine, position, data);
                            }
                            break;
                        }
                    }
                }
            });
        }

        mTvSkuBuyRule.setOnClickListener(v -> {
            String appName = SystemUtils.getAppName(getContext());
            // The free-buy hour count from MemoryHolder is turned into day text for the rule
            // dialog.
            String limitBuyTime = TimeUtils.hour2DayText(getContext(), MemoryHolder.INSTANCE.getZeroBuySkuHours());
            AnalysisDataUnionApi.getInstance().trackEvent("click", "free_buy_des");
            AlertTipDialog.Builder builder = new AlertTipDialog.Builder(getContext());
            // The app name and the limit text are each passed twice, in that order, to the rule's
            // format string.
            builder.setTitle(R.string.bp_ui_free_get_tip)
                    .setMessageGravity(Gravity.CENTER | Gravity.LEFT)
                    .setMessage(getContext().getString(R.string.bp_dialog_ui_free_get_rule_des_format,
                            appName, limitBuyTime, appName, limitBuyTime))
                    .show();
        });
    }

    /**
     * 处理是否要锁定云手机逻辑
     *
     * @param needLock 是否锁定云手机
     */
    private void handleClickLockOrUnLockCp(View childView, boolean needLock, DeviceMachine machine, int position, Object data) {
        // The outer listener sees TYPE_CLICK_LOCK_CP only when the helper runs this callback.
        // needLock itself is not passed on, so the listener has to read the desired state from the
        // view or the device.
        MachineManagerUtil.checkShowUnLockOrLockDeviceDialog(getContext(), needLock, () -> {
            if (mAdapterChildClickListener != null) {
                mAdapterChildClickListener.onItemClick(childView, BaseMachineListAdapter.OnChildClickListener.TYPE_CLICK_LOCK_CP, machine, position, data);
            }
        });
    }

    private void performChildClickListener(View view, int clickType) {
        if (mOnItemChildClickListener != null) {
            // Buy-area actions carry no payload, so data is always null here.
            mOnItemChildClickListener.onClick(view, clickType, null);
        }
    }

    public List<DeviceMachine> getDeviceList() {
        return MemoryHolder.INSTANCE.getAllDeviceMachineList();
    }

    /**
     * Counts the shared MemoryHolder list, which also includes devices appended through
     * addDataList.
     */
    public int getItemCount() {
        return MemoryHolder.INSTANCE.getAllDeviceMachineList().size();
    }

    public TelriBexLayout.Config config() {
        // Created lazily for callers that get here before findViews has built it.
        if (mConfig == null) {
            mConfig = new TelriBexLayout.Config();
        }
        return mConfig;
    }

    /**
     * 获取当前布局在哪个页面。
     *
     * @return 当前显示模式布局所在页面的位置，没有对应布局时返回 -1。
     */
    public int getLayoutCurrPagePosition() {
        int pagePosition = -1;
        // The lookup gives null for a mode without a view, and the instanceof test then leaves -1.
        View view = mCpModelLayoutMap.get(mLayoutViewMode);
        if (view instanceof IModeLayout) {
            pagePosition = ((IModeLayout) view).getLayoutCurrPagePosition();
        }
        return pagePosition;
    }

    public void setLayoutCurrPagePosition(int position) {
        // Negative positions are ignored, so no mode view moves and the page listener is not
        // called.
        if (position < 0) {
            return;
        }

        // Every mode view is moved to the same page, not only the visible one, so the page stays
        // in step across modes.
        for (IModeLayout layout : mCpModelLayoutMap.values()) {
            if (layout == null) {
                continue;
            }
            layout.setLayoutCurrPagePosition(position);
        }

        // The page listener is told once, after all views have moved.
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    private OnPageChangeListener mOnPageChangeListener;

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public void setLayoutViewMode(LayoutMode layoutViewMode) {
        // An unknown mode is logged and ignored, leaving the current mode and all visibility
        // untouched.
        View view = mCpModelLayoutMap.get(layoutViewMode);
        if (view == null) {
            Log.w(TAG, "setLayoutViewMode: layoutMode is not exist. " + layoutViewMode + " ");
            return;
        }

        mLayoutViewMode = layoutViewMode;

        // Every other mode view is hidden before the chosen one is shown, so at most one mode view
        // stays visible.
        for (BaseCpModeLayout layout : mCpModelLayoutMap.values()) {
            if (layout != view) {
                layout.setVisibility(View.GONE);
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        // Listeners are notified even when the mode did not change.
        dispatchLayoutChangeListeners();
    }

    public LayoutMode getLayoutViewMode() {
        return mLayoutViewMode;
    }

    private void dispatchLayoutChangeListeners() {
        for (OnLayoutModeChangeListener listener : mOnLayoutModeChangeListeners) {
            if (listener != null) {
                listener.onLayoutModeChange(mLayoutViewMode);
            }
        }
    }

    public void addOnLayoutModeChangeListener(OnLayoutModeChangeListener listener) {
        mOnLayoutModeChangeListeners.add(listener);
    }

    public void removeOnLayoutModeChangeListener(OnLayoutModeChangeListener listener) {
        mOnLayoutModeChangeListeners.remove(listener);
    }

    public boolean isShowEmptyBuyPage() {
        // True for any of the three empty states, since showBuyNow, showEmptyPage and showFreeBuy
        // all show this container.
        return mEmptyBuyLayout.getVisibility() == VISIBLE;
    }

    public void autoSwitchNextLayoutMode() {
        if (CollectionUtils.isEmpty(sSupportLayoutModeList)) {
            Log.w(TAG, "autoSwitchNextLayoutMode: sSupportLayoutModeList is empty.");
            return;
        }
        // If the current mode is not in the cycle list, the loop never matches and nextIndex stays
        // 0, so the first entry is chosen.
        int currIndex = 0;
        int nextIndex = 0;
        for (int i = 0; i < sSupportLayoutModeList.length; i++) {
            if (sSupportLayoutModeList[i] == mLayoutViewMode) {
                currIndex = i;
                nextIndex = currIndex + 1;
                break;
            }
        }
        // Wraps at the end: from FOUR_GRID_PAGER at index 1, nextIndex 2 is past the last index 1
        // and becomes 0, so the mode returns to CARD_LIST.
        if (nextIndex > sSupportLayoutModeList.length - 1) {
            nextIndex = 0;
        }
        setLayoutViewMode(sSupportLayoutModeList[nextIndex]);
    }

    public void showBuyNow() {
        // 显示按钮：购买，隐藏免费购卡片
        mFreeBuyCardLayout.setVisibility(GONE);
        mEmptyCardLayout.setVisibility(VISIBLE);
        mEmptyBuyLayout.setVisibility(VISIBLE);
        mBtnSubmitBuy.setVisibility(VISIBLE);
    }

    /**
     * 无设备，并且设备不可购买。
     */
    public void showEmptyPage() {
        mFreeBuyCardLayout.setVisibility(GONE);
        mEmptyCardLayout.setVisibility(VISIBLE);
        mEmptyBuyLayout.setVisibility(VISIBLE);
        // 隐藏购买按钮
        mBtnSubmitBuy.setVisibility(GONE);
    }

    /**
     * The buy button's visibility is left as it was; only the free-buy card replaces the empty
     * card.
     */
    public void showFreeBuy() {
        mFreeBuyCardLayout.setVisibility(VISIBLE);
        mEmptyCardLayout.setVisibility(GONE);
        mEmptyBuyLayout.setVisibility(VISIBLE);
    }

    private void hideBuyEmptyStatusPage() {
        mEmptyBuyLayout.setVisibility(GONE);
    }

    /**
     * 检查显示对应的状态
     */
    public void checkShowMultipleEmptyPage() {
        // Example: with no devices, payment enabled and a goods list present, showEmptyPage first
        // hides the buy button and the branch below shows it again.
        List<DeviceMachine> list = getDeviceList();
        if (!list.isEmpty()) {
            hideBuyEmptyStatusPage();
        } else {
            showEmptyPage();
            boolean buyEnable = CmsManager.getInstance().isEnablePayment();
            if (!buyEnable) {
                // 不开放售卖
                mBtnSubmitBuy.setVisibility(GONE);
            } else {
                // 仅当 goods list 不为空时，才显示按钮。
                boolean buyGoodsListNotEmpty = MemoryHolder.INSTANCE.hasGoodsList();
                mBtnSubmitBuy.setVisibility(buyGoodsListNotEmpty ? VISIBLE : GONE);
            }
        }
    }

    public void setDataList(List<DeviceMachine> dataList) {
        // Null is ignored, but an empty list still replaces the shared list and every mode view's
        // data. The empty page is not shown here, so callers use checkShowMultipleEmptyPage for
        // that.
        if (dataList == null) {
            return;
        }
        // The shared list is updated first, so getDeviceList and getItemCount already return the
        // new data when the mode views receive it.
        MemoryHolder.INSTANCE.setToAllDeviceList(dataList);
        for (IModeLayout layout : mCpModelLayoutMap.values()) {
            if (layout == null) {
                continue;
            }
            layout.setDataList(dataList);
        }
        if (!dataList.isEmpty()) {
            hideBuyEmptyStatusPage();
        }
    }

    /**
     * 添加数据列表，注意其本质是向底层已有的数据继续添加新的。
     *
     * @param dataList 需要添加的数据列表
     */
    public void addDataList(List<DeviceMachine> dataList) {
        // Unlike setDataList, an empty list is also ignored here, so reaching the end means
        // devices were added and the empty page can be hidden.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        MemoryHolder.INSTANCE.addToAllDeviceList(dataList);
        for (IModeLayout layout : mCpModelLayoutMap.values()) {
            if (layout == null) {
                continue;
            }
            layout.addDataList(dataList);
        }
        hideBuyEmptyStatusPage();
    }

    public void notifyRefreshItem(String userPhoneId) {
        // Every mode view is told, hidden ones included, so their items are current when a mode is
        // switched to.
        for (IModeLayout layout : mCpModelLayoutMap.values()) {
            if (layout == null) {
                continue;
            }
            layout.notifyRefreshItem(userPhoneId);
        }
    }

    /**
     * 刷新云手机视图截屏。
     *
     * @param userPhoneId 哪一个云手机。
     * @param force       是否强制刷新。
     */
    public void notifyRefreshScreenshot(String userPhoneId, boolean force) {
        // A forced refresh neither checks nor updates the timestamp record.
        if (force) {
            // 无限制，尽快刷新
            notifyRefreshItem(userPhoneId);
            return;
        }
        LayoutMode currLayoutMode = mLayoutViewMode;
        String keyPrefix = currLayoutMode.name();
        // Keys include the mode, so each mode throttles on its own: CARD_LIST_x and
        // FOUR_GRID_PAGER_x are tracked apart for the same device x.
        String recordKey = keyPrefix + "_" + userPhoneId;
        Long limitRefreshIntervalTimeMs = mConfig.getScreenshotTimeLimitElseDefault(currLayoutMode);
        // 没加入配置的刷新规则，则直接刷新。
        if (limitRefreshIntervalTimeMs == null) {
            notifyRefreshItem(userPhoneId);
            return;
        }
        // 指定间隔时间才能刷新机型
        Long lastRefreshTime = mScreenshotRefreshRecord.get(recordKey);
        long currTime = System.currentTimeMillis();
        // Example with a 5000 ms limit: last refresh at 10000 and now 14000 gives 4000, which is
        // not over the limit, so nothing happens and the record is kept. At 15001 the item
        // refreshes and 15001 is stored. A gap of exactly 5000 ms is still too soon because the
        // test is strict.
        boolean canRefresh = lastRefreshTime == null || (currTime - lastRefreshTime) > limitRefreshIntervalTimeMs;
        if (canRefresh) {
            mScreenshotRefreshRecord.put(recordKey, currTime);
            notifyRefreshItem(userPhoneId);
        }
    }

    public List<String> getUserPhoneIdList() {
        return DeviceMachineUtil.getUsePhoneIdList(MemoryHolder.INSTANCE.getAllDeviceMachineList());
    }

    /**
     * 弹出切换布局模式的弹窗。
     */
    public void showSwitchLayoutPopup() {
        SwitchTelriBexPopup popup = new SwitchTelriBexPopup(getContext(), this);
        // Only LayoutMode payloads switch the mode; other item data is ignored.
        popup.setOnItemClickListener((itemView, position, data) -> {
            if (data instanceof LayoutMode) {
                setLayoutViewMode((LayoutMode) data);
            }
        });
        // The popup is destroyed on dismiss, so each call builds a fresh SwitchTelriBexPopup.
        new XPopup.Builder(getContext()).isDestroyOnDismiss(true).isViewMode(true).popupAnimation(PopupAnimation.TranslateFromLeft).hasShadowBg(Boolean.FALSE).asCustom(popup).show();
    }

    // ############### 锁定状态变更 ################

    /**
     * 更新锁定状态
     */
    private void dispatchScreenLockStateChange(boolean mLockScreen) {
        for (BaseCpModeLayout layout : mCpModelLayoutMap.values()) {
            if (layout == null) {
                continue;
            }
            // Forwarded to every mode view, hidden ones included.
            layout.refreshMachineLockState(mLockScreen);
        }
    }

    // --------------- EventBus 事件处理 -------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusUiEvent(UiEvent event) {
        if (event == null) {
            return;
        }
        Object data = event.getData();
        switch (event.getKey()) {
            // Only key 2 is handled. Any data other than Boolean.TRUE, null included, counts as
            // unlocked.
            case 2: {
                // 锁屏状态变更
                boolean isLocked = Boolean.TRUE.equals(data);
                dispatchScreenLockStateChange(isLocked);
                break;
            }
            default:
                break;
        }
    }

    // ---------------- 主动刷新 ---------------------

    public void setRefreshing(boolean refreshing) {
        // Stored first so the delayed hide below can see a refresh that started again in the
        // meantime.
        mRefreshing = refreshing;
        if (refreshing) {
            // 刷新
            mRefreshTextView.setText(R.string.bp_ui_refreshing);
            mRefreshBarLayout.setVisibility(VISIBLE);
            if (mOnRefreshListener != null) {
                // The listener runs on every call with true, even when a refresh is already
                // showing.
                mOnRefreshListener.onRefresh();
            }
        } else {
            // 刷新完成
            mRefreshTextView.setText(R.string.bp_ui_refresh_complete);
            // 当前刷新进度条展示，这里延时隐藏。
            postDelayed(() -> {
                // Example: setRefreshing(false) followed by setRefreshing(true) 100 ms later
                // leaves mRefreshing true when this runs at 300 ms, so the bar stays.
                if (mRefreshing) {
                    // 刷新中，不用隐藏
                    return;
                }
                mRefreshBarLayout.setVisibility(GONE);
            }, 300L);
        }
    }

    @FunctionalInterface
    public interface OnLayoutModeChangeListener {
        /**
         * 显示模式发生变化。
         *
         * @param layoutMode 当前切换到的模式。
         */
        void onLayoutModeChange(LayoutMode layoutMode);
    }

    /**
     * 开始刷新时回调。
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener onChildClickListener) {
        mAdapterChildClickListener = onChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After the base detach handling, the drawable cache pool is emptied. It is a static field
        // on MemoryHolder, so it is cleared for every user of the pool, not just this view.
        super.onDetachedFromWindow();

        // 释放资源。
        MemoryHolder.sDrawableCachePool.evictAll();
    }
}
