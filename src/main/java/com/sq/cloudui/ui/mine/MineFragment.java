/*
 * Drives the "mine" tab screen: the signed-in user's name, ID and avatar, a paged row of
 * common-function menus and a four-column grid of setting menus built from CmsManager data, and a
 * purchase area that shows either a default VIP layout or a paged SKU banner. refresh() re-reads
 * LoginManager each time it runs, from initData and from login or person-info EventBus events
 * delivered on the main thread, and ends by reloading the avatar. Each avatar shown is also
 * written off the main thread as a 300x300 bitmap file. Menu taps are routed by each item's key
 * string to activities, Flutter routes, dialogs or toasts.
 */
package com.sq.cloudui.ui.mine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.pub.bitmap.BitmapUtil;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.thirdpart.eventbus.LoginEvent;
import com.sq.cloudui.thirdpart.eventbus.MsgCenterUnReadEvent;
import com.sq.cloudui.thirdpart.eventbus.PersonInfoEvent;
import com.sq.cloudui.thirdpart.eventbus.RefreshMineSkuBannerEvent;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;
import com.sq.cloudui.ui.mine.adapter.MineBannerMenuAdapter;
import com.sq.cloudui.ui.mine.bean.BannerItem;
import com.sq.cloudui.ui.mine.contract.MineContract;
import com.sq.cloudui.ui.mine.presenter.MinePresenter;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.TipMsgView;
import com.sq.cloudui.wiget.banner.RecyclerIndicator;
import com.sq.cloudui.wiget.banner.RecyclerViewPageChangeListener;
import com.sq.cloudui.wiget.dialog.EditDialog;
import com.sq.cloudui.wiget.help.GridSpaceItemDecoration;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.cloudui.wiget.state.StateNetImageView;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View fields are looked up in initView, and the listeners, event handlers and refresh()
 * dereference them, so they depend on initView having run before any of those. Nickname changes go
 * through the MinePresenter made by createPresenter.
 */
public class MineFragment extends BaseFragment<MinePresenter> implements MineContract.View {

    /**
     * Used as the Glide placeholder, as the image when logged out or when there is no avatar URL,
     * and as the image saved locally when an avatar load fails.
     */
    @DrawableRes
    private static final int MIPMAP_ID_DEFAULT_AVATAR = R.mipmap.bp_user_default_avatar;
    private View mLayoutContainer;
    private View mTitleBarLayout;
    /**
     * Snapshot of LoginManager user info, taken in refresh() only while logged in;
     * updateAvatarUiAndLocal reads it only on the logged-in path.
     */
    private UserBean mUserBean;
    private View mIdContainer;
    private View mLayoutVipBanner;
    private RecyclerView mSkuBanner;
    private NestedScrollView mScrollView;

    private View mLlLogin;
    private ImageView mIvHeadImage;
    private TextView mTvName;
    private TextView mTvMemberId;
    private View mTvCopyUserId;
    private View mIvEditNickName;

    private TipMsgView mTitleTipMsg;

    private View mTvBuyTelriBex;

    private View mTbScanCode;

    /**
     * Created in initSkuBanner and refilled by each RefreshMineSkuBannerEvent, so initView must
     * run before such an event is handled.
     */
    private SkuBannerAdapterInner mSkuBannerAdapter;

    /**
     * A non-null launchArgs is stored under the key "launch_args"; null leaves the fragment
     * without an arguments bundle at all.
     */
    @Keep
    public static MineFragment newInstance(TransferArguments launchArgs) {
        MineFragment fragment = new MineFragment();
        if (null != launchArgs) {
            Bundle args = new Bundle();
            args.putSerializable("launch_args", launchArgs);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_mine";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_mine;
    }

    @Override
    protected void initCmsContent() {
        super.initCmsContent();
        // 是否展示购机 Banner
        boolean enableSkuBanner = CmsManager.getInstance().isEnablePayment();
        // GONE rather than INVISIBLE, so when payment is disabled in CMS the purchase entry takes
        // no layout space.
        mTvBuyTelriBex.setVisibility(enableSkuBanner ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        refresh();
    }

    @Override
    protected void initListener() {
        mLlLogin.setOnClickListener(v -> {
            // Tapping the login area while already logged in does nothing; only a logged-out user
            // is sent to the login screen.
            if (!LoginManager.getInstance().isLogin()) {
                IntentUtils.startLoginActivity(getContext(), new Bundle());
            }
        });
        mTvCopyUserId.setOnClickListener(v -> {
            String userId = LoginManager.getInstance().getUserId ();
            // Reads the ID at tap time from LoginManager rather than from mUserBean, so the copied
            // value follows the current login even before refresh() runs.
            SystemUtils.copyClipboard(getContext(), "UserId", userId);
        });
        mIvEditNickName.setOnClickListener(v -> {
            // The dialog has a single edit field, so index 0 of getEditTextList is the only entry
            // read on confirm.
            new EditDialog.Builder(getContext())
                    .addEditItemConfig("",
                            getString(R.string.bp_ui_user_nickname_modify_edit_hint_tip), "")
                    .setTitle(R.string.bp_dialog_ui_user_nickname_modify_title_tip)
                    .setMessage(R.string.bp_dialog_ui_user_nickname_update_msg_tip)
                    .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                    .setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {
                        List<String> editList = ((EditDialog) dialog).getEditTextList();
                        String nickName = editList.get(0);
                        // Validation order: empty input shows the "cannot be empty" toast, more
                        // than seven characters shows the over-limit toast, otherwise the
                        // presenter is asked to update. For example "abcdefgh" (8 chars) is
                        // rejected while "abcdefg" (7) is sent.
                        if (!TextUtils.isEmpty(nickName)) {
                            if (nickName.length() > 7) {
                                ToastUtils.show(getString(R.string.bp_toast_input_size_over_limit));
                            } else {
                                mPresenter.requestUpdateNickName(nickName);
                            }
                        } else {
                            ToastUtils.show(getString(R.string.bp_toast_cant_not_empty));
                        }
                    }).show();
        });
        // The avatar opens the Flutter "/mypersoninfo" route; this screen is redrawn from the user
        // data only when refresh() runs again.
        mIvHeadImage.setOnClickListener(v -> {
            // 跳转到 Flutter 个人信息页
            FlutterUiSdk.getInstance().startFlutterActivity(getContext(), "/mypersoninfo");
        });

        mTvBuyTelriBex.setOnClickListener(v -> FlutterUiSdk.getInstance().startFlutterActivityBuy(getContext()));
        mTitleTipMsg.setOnClickListener(v -> IntentUtils.startMessageCenterActivity(getContext(), new Bundle()));
        mTbScanCode.setOnClickListener(v -> IntentUtils.startQrScanActivityForShareDevice(getContext()));
        AutoSizeUtils.dp2px(getContext(), 84);
        ViewCompat.setOnApplyWindowInsetsListener(mRootView, (v, windowInsetsCompat) -> {
            int top = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            return windowInsetsCompat;
        });
    }

    @Override
    protected void initView() {
        mLayoutContainer = findViewById(R.id.layout_mine_content_container);
        mTitleBarLayout = findViewById(R.id.bp_mine_title_bar);
        mIdContainer = findViewById(R.id.bp_layout_id_container);
        mLayoutVipBanner = findViewById(R.id.bp_layout_vip_banner);
        mSkuBanner = findViewById(R.id.bp_mine_sku_banner);
        mScrollView = findViewById(R.id.bp_mine_scroll_view);
        mLlLogin = findViewById(R.id.llLogin);
        mIvHeadImage = findViewById(R.id.ivHeadImage);
        mTvName = findViewById(R.id.tvName);
        mTvMemberId = findViewById(R.id.tvMemberId);
        mTvCopyUserId = findViewById(R.id.bp_tv_copy_btn);
        mIvEditNickName = findViewById(R.id.iv_edit_nick_name);
        mTitleTipMsg = findViewById(R.id.bp_mine_title_tip_msg);
        mTvBuyTelriBex = findViewById(R.id.bp_mtv_buy_cloud_phone);
        mTbScanCode = findViewById(R.id.bp_toolbar_scan_code);

        // Called after all lookups above because these builders use mSkuBanner and other views
        // found here; initSkuBanner must also run before any SKU banner event reaches
        // mSkuBannerAdapter.
        initSkuBanner();
        initGeneralFunctionView();
        initSettingAndServiceView();
    }

    /**
     * MAIN thread mode lets refresh() touch views directly; a login or logout re-evaluates every
     * user-dependent view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLoginEvent(LoginEvent evt) {
        Log.d(TAG, " onEventBusLoginEvent received ");
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPersonInfo(PersonInfoEvent evt) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSkuBanner(RefreshMineSkuBannerEvent evt) {
        // Unchecked cast of the event payload; a null list still reaches the adapter, whose
        // preload skips null.
        List<BannerItem> items = (List<BannerItem>) evt.items;
        mSkuBannerAdapter.setDataList(items);
        // The SKU banner is shown only when logged in and the list is non-empty. Example: logged
        // out with 2 items, the adapter holds both items but the default VIP banner stays visible.
        showSkuBannerByMutex(LoginManager.getInstance().isLogin() && items != null && !items.isEmpty());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgCenterUnRead(MsgCenterUnReadEvent evt) {
        // A positive count is shown as its number on the badge; zero or a negative count hides the
        // badge.
        if (evt.getUnReadCount() > 0) {
            mTitleTipMsg.setTipText(String.valueOf(evt.getUnReadCount()));
            mTitleTipMsg.showTipView();
        } else {
            mTitleTipMsg.hideTipView();
        }
    }


    @Override
    protected boolean enableEventBus() {
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        Log.d(TAG, "refreshUserData");
        boolean isLogin = LoginManager.getInstance().isLogin();
        if (isLogin) {
            mUserBean = LoginManager.getInstance().getUserInfo();
            // An ID of 0 is treated as absent and shows the default tip text instead of "ID：0".
            if (mUserBean.getUserId() != 0) {
                mTvMemberId.setText("ID：" + mUserBean.getUserId());
            } else {
                mTvMemberId.setText(getResources().getString(R.string.bp_ui_mine_default_username_tip));
            }
            String nickName = mUserBean.getNickName();
            if (TextUtils.isEmpty(nickName)) {
                nickName = mUserBean.getPhoneNumber();
            }
            // Example: empty nickname and phone with user ID 123 gives the name "123".
            if (TextUtils.isEmpty(nickName) && mUserBean.getUserId() != 0) {
                nickName = mUserBean.getUserId() + "";
            }
            if (!TextUtils.isEmpty(nickName)) {
                // A name equal to the stored phone is always masked; any other name is masked only
                // if isValidAccountPhone accepts it as a phone number.
                if (nickName.equals(mUserBean.getPhoneNumber())) {
                    nickName = StringUtil.makeMobileEncode(nickName);
                } else {
                    // 如果 nickName 是手机号，那么加密展示
                    boolean validAccountPhone = LoginInfoVerifyUtil.isValidAccountPhone(nickName);
                    if (validAccountPhone) {
                        nickName = StringUtil.makeMobileEncode(nickName);
                    }
                }
                mTvName.setText(nickName);
            } else {
                // Cleared explicitly so a name from an earlier login does not stay on screen.
                mTvName.setText("");
            }
        } else {
            mTvName.setText(getResources().getString(R.string.bp_ui_mine_default_username));
            mTvMemberId.setText(getResources().getString(R.string.bp_ui_mine_default_username_tip));
            // Only the logged-out path forces the VIP banner here; when logged in, the SKU banner
            // state is left to onRefreshSkuBanner.
            showSkuBannerByMutex(false);
        }
        mIdContainer.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        // 头像
        updateAvatarUiAndLocal();
    }

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter(this);
    }

    /**
     * 初始化常用功能CMS
     */
    private void initGeneralFunctionView() {
        // Without a mine-page CMS config this returns early, leaving the general-function banner
        // with no adapter.
        if (null == CmsManager.getInstance().getMinePage()) {
            return;
        }
        // CMS标识符 - 常用功能 标识
        List<MenuItemBean> mineTopMenuList = CmsManager.getInstance().getMineTopMenuList();
        // Fills a default icon for each of the three known keys, and default text only where CMS
        // gave none; other keys keep their CMS values.
        for (MenuItemBean item : mineTopMenuList) {
            switch (item.getKey()) {
                case "redeem":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_redeem_code_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(getString(R.string.bp_ui_mine_redeem_code));
                    break;
                case "order":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_order_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(getString(R.string.bp_ui_mine_my_order));
                    break;
                case "device":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_device_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(getString(R.string.bp_ui_mine_my_device));
                    break;
            }
        }
        // 分割为大小为4的数组
        List<MenuItemBean[]> splitedList = CollectionUtils.split2ArrayList(mineTopMenuList, 4, MenuItemBean.class);
        RecyclerIndicator bannerIndicator = findViewById(R.id.bp_mine_general_ri_indicator);
        RecyclerView rvBanner = findViewById(R.id.bp_mine_general_banner);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvBanner.setLayoutManager(manager);
        // Makes a fling settle on exactly one page; the same helper is passed to the page-change
        // listener so it can tell which page snapped into place.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvBanner);
        MineBannerMenuAdapter adapter = new MineBannerMenuAdapter();
        adapter.setDataList(splitedList);
        rvBanner.setAdapter(adapter);
        // 监听滑动
        RecyclerViewPageChangeListener pageChangeListener = new RecyclerViewPageChangeListener(pagerSnapHelper) {
            @Override
            public void onPageSelected(RecyclerView rv, int oldPos, int newPos) {
                // Keeps the dot indicator in step with the snapped page; newPos is the page index.
                bannerIndicator.setCurrSelectPosition(newPos);
            }
        };
        rvBanner.addOnScrollListener(pageChangeListener);
        // 监听菜单点击
        adapter.setOnMenuClickListener((view, item) -> {
            // An empty placeholder cell passes a null item.
            if (item == null) return;
            String menuKey = item.getKey();
            // Keys other than the three cases are ignored.
            switch (menuKey) {
                case "device":
                    Bundle bundle = new Bundle();
                    bundle.putString("title", item.getText());
                    IntentUtils.startMyDeviceListActivity(getContext(), bundle);
                    break;
                case "order":
                    FlutterUiSdk.getInstance().startFlutterActivity(getContext(), "/myorder");
                    break;
                case "redeem":
                    IntentUtils.startActivateRedeemCodePage(getContext(), new TransferArguments(TAG, new Bundle()));
                    break;
            }
        });
    }

    private void initSkuBanner() {
        // Horizontal list that snaps one banner per swipe; it starts empty and is filled later
        // through onRefreshSkuBanner.
        mSkuBannerAdapter = new SkuBannerAdapterInner();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mSkuBanner);
        mSkuBanner.setLayoutManager(manager);
        mSkuBanner.setAdapter(mSkuBannerAdapter);
    }

    /**
     * 加载CMS配置的设置和服务CMS
     */
    private void initSettingAndServiceView() {
        List<MenuItemBean> menuDataList = CmsManager.getInstance().getMineSettingList();
        RecyclerView rvRecyclerview = findViewById(R.id.bp_mine_rv_ss_recyclerview);
        // 四列网格
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(4, SizeUtil.dp2px(getContext(), 20), 0);
        rvRecyclerview.addItemDecoration(decoration);
        rvRecyclerview.setNestedScrollingEnabled(false);
        rvRecyclerview.setLayoutManager(layoutManager);

        BaseEasyAdapter itemAdapter = new BaseEasyAdapter<MenuItemBean>(menuDataList) {
            @Override
            public int getItemResId(int viewType) {
                return R.layout.bp_mine_menu_icon_text;
            }

            @Override
            public void onBindView(@NonNull BaseViewHolder holder, MenuItemBean menuItemBean, int position) {
                StateNetImageView statImageView = holder.getView(R.id.bp_iv_menu_icon);
                TextView tvMenuText = holder.getView(R.id.bp_tv_menu_text);
                // Pairs the CMS icon URLs for normal and active states with the local default
                // resources set for those states.
                StateNetImageView.ImageState imageState = new StateNetImageView.ImageState(
                        menuItemBean.getIcon(), menuItemBean.getActiveIcon(),
                        menuItemBean.getIconResDefault(),  menuItemBean.getIconResDefaultActive()
                );

                statImageView.setStateImage(imageState);
                tvMenuText.setText(menuItemBean.getText());
            }
        };
        //item点击
        itemAdapter.setOnItemClickListener((BaseEasyAdapter.OnItemClickListener<MenuItemBean>) (adapter, itemView, itemBean, itemPosition) -> {
            String menName = itemBean.getKey();
            switch (menName) {
                case "permission":
                    IntentUtils.startPermissionManagerActivity(getContext(), new Bundle());
                    break;
                case "question":
                    IntentUtils.startFaqActivity(getContext() , new Bundle(),
                            getString(R.string.bp_ui_page_title_faq));
                    break;
                case "feedback":
                    IntentUtils.startUserFeedBackActivity(getContext());
                    break;
                case "customer":
                    Dialogs.showCustomerDialog(getContext());
                    break;
                case "setting":
                    IntentUtils.startSettingsActivity(getContext(), new Bundle());
                    break;
                case "aboutapp":
                    ToastUtils.show(R.string.bp_ui_not_open);
                    break;
            }
        });
        rvRecyclerview.setAdapter(itemAdapter);
    }

    /**
     * The VIP layout and the SKU banner are mutually exclusive: every call leaves exactly one of
     * the two visible.
     */
    private void showSkuBannerByMutex(boolean show) {
        if (!show) {
            // 展示默认 vip Banner
            mLayoutVipBanner.setVisibility(View.VISIBLE);
            mSkuBanner.setVisibility(View.GONE);
        } else {
            // 展示 sku banner
            mLayoutVipBanner.setVisibility(View.GONE);
            mSkuBanner.setVisibility(View.VISIBLE);
        }
    }

    private void updateAvatarUiAndLocal() {
        boolean isLogin = LoginManager.getInstance().isLogin();
        // The default avatar is both shown and saved when logged out or when the avatar URL is
        // empty.
        if (!isLogin || TextUtils.isEmpty(mUserBean.getAvatar())) {
            Drawable drawable = ContextCompat.getDrawable(mContext, MIPMAP_ID_DEFAULT_AVATAR);
            mIvHeadImage.setImageDrawable(drawable);
            saveAvatarDrawableToLocal(drawable);
            return;
        }

        // The placeholder shows the default avatar while the URL loads; whichever image ends up
        // resolved is also written to the local avatar file.
        Glide.with(mIvHeadImage).load(mUserBean.getAvatar())
                .placeholder(MIPMAP_ID_DEFAULT_AVATAR)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        saveAvatarDrawableToLocal(ContextCompat.getDrawable(MineFragment.this.mContext, MIPMAP_ID_DEFAULT_AVATAR));
                        // Returning false from either callback leaves Glide's normal handling in
                        // place, so the listener only adds the local save.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        saveAvatarDrawableToLocal(resource);
                        return false;
                    }
                }).into(mIvHeadImage);
    }



    /**
     * Static and given only the drawable, so the queued IO work holds no reference to the
     * fragment. The bitmap is drawn at a fixed 300x300 into the current-user avatar file path from
     * FlutterUiSdk.Paths, and WorkUtil.execIo runs it away from the caller's thread.
     */
    private static void saveAvatarDrawableToLocal(Drawable drawable) {
        final int  AVATAR_WIDTH = 300;
        final int  AVATAR_HEIGHT = 300;
        WorkUtil.execIo(() -> {
            BitmapUtil.saveDrawableAsBitmapFile(drawable, FlutterUiSdk.Paths.getUsrCurrAvatarFile(),
                    AVATAR_WIDTH, AVATAR_HEIGHT);
        });
    }

    /**
     * Banner adapter that keeps the last good image per item key and shows it when a later load of
     * that item fails.
     */
    private static class SkuBannerAdapterInner extends BaseEasyAdapter<BannerItem> {
        /**
         * Keyed by BannerItem.getImgKey; entries are overwritten by later successful loads and
         * never removed.
         */
        private HashMap<String, Drawable> mLastDrawableCache = new HashMap();

        @Override
        public int getItemResId(int viewType) {
            return R.layout.bp_item_mine_sku_banner;
        }

        @Override
        public void setDataList(List<BannerItem> dataList) {
            // Preloading first lets the image requests start before the banner items are bound.
            preloadImg(dataList);
            super.setDataList(dataList);
        }

        private void preloadImg(List<BannerItem> dataList) {
            if (null == dataList) {
                return;
            }
            if (dataList.isEmpty()) {
                return;
            }
            // Preloads at most the first three items; with 5 items only indexes 0, 1 and 2 are
            // fetched, and items with an empty URL are skipped. The application context keeps the
            // preload independent of any view's lifecycle.
            for (int i = 0; i < dataList.size() && i < 3; i++) {
                BannerItem item = dataList.get(i);
                String url = item.getImgUrl();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(SQApplication.getAppContext())
                            .asDrawable()
                            .load(url)
                            .preload();
                }
            }
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, BannerItem itemData, int position) {
            ImageView ivImg = holder.getView(R.id.bp_item_mine_sku_img);
            Glide.with(ivImg).load(itemData.getImgUrl())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Fallback order: the cached copy of this item's last good image,
                            // otherwise the grey default drawable.
                            Drawable drawable = mLastDrawableCache.get(itemData.getImgKey());
                            if (drawable == null) {
                                drawable = ContextCompat.getDrawable(SQApplication.getAppContext(), R.drawable.bp_bg_phone_def_grey);
                            }
                            target.onLoadFailed(drawable);
                            // Returning true means this listener has handled the failure, so Glide
                            // does not apply its own error drawable over the one set just above.
                            return true;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Stores an independent bitmap copy rather than the drawable Glide
                            // delivered; when no copy can be made, the earlier cache entry for
                            // this key stays.
                            Drawable copy = copyDrawable(resource);
                            if (copy != null) {
                                mLastDrawableCache.put(itemData.getImgKey(), copy);
                            }
                            return false;
                        }
                    }).into(ivImg);
        }

        private static Drawable copyDrawable(Drawable drawable) {
            // Drawables with no intrinsic size, such as a plain color drawable reporting -1,
            // return null and are not cached.
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            // Example: a 600x200 image gives a 600x200 ARGB_8888 bitmap of 4 bytes per pixel,
            // 480,000 bytes in all.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Bounds are set to the full intrinsic size for drawing, then restored so the
            // on-screen drawable keeps its layout.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(oldBounds);
            return new BitmapDrawable(SQApplication.getAppContext().getResources(), bitmap);
        }
    }
}
