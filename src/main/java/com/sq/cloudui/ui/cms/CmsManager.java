/*
 * Holds the app's UI configuration in one shared instance and turns it into ready-to-show menu
 * lists. initAsync parses the given JSON on an IO thread, or loads the bundled default when it is
 * missing or unparseable. initImplInternal then builds the AppUiConfig, marks the manager
 * initialised, preloads the float-ball icon into a drawable cache, and notifies listeners on the
 * main thread. Each menu getter fills in default text and icon resources on the config's own
 * MenuItemBean objects by key. It then filters the list through the enable-field filter, so
 * results are only meaningful after initialisation has run.
 */
package com.sq.cloudui.ui.cms;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonElement;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.IOUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.pub.thread.WorkExecutors;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.ui.cms.data.AppUiConfig;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.ui.cms.factory.CmsModuleDefaultFactory;
import com.sq.cloudui.ui.cms.factory.ICmsCompentFactory;
import com.sq.cloudui.ui.cms.filter.MenuEnableFieldFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton reached through getInstance. Its fields are written by the IO-thread init path
 * and read by the UI-side getters.
 */
public class CmsManager {


    private static final String TAG = "CmsManager";

    /**
     * Callback run on the main thread after each completed initialisation, whether from remote
     * JSON or from the bundled default.
     */
    public interface Listener {
        void onCmsRefresh();
    }

    /**
     * Created on first call to getInstance and kept for the life of the process.
     */
    private static CmsManager sInstance;

    /**
     * Listeners notified in registration order by dispatchCmsRefresh; registerListener rejects
     * null, and any null entry found is removed during dispatch.
     */
    private List<Listener> mListeners = new ArrayList<>();
    /**
     * Set to true only inside initImplInternal, so it stays false if the default config fails to
     * parse.
     */
    private boolean mHasInit = false;
    /**
     * Set true only when initAsync got parseable JSON. isEnablePayment reads it to let the
     * config's order flag override the SaaS setting.
     */
    private boolean mIsFromRemote;


    /**
     * Starts as an empty AppUiConfig so getters work before init, and is replaced wholesale on
     * every initialisation.
     */
    private AppUiConfig mAppUiConfig = new AppUiConfig();
    /**
     * Passed to CollectionUtils.filterList by every menu getter, after items have had their enable
     * flag adjusted.
     */
    private MenuEnableFieldFilter mMenuEnableFilter = new MenuEnableFieldFilter();

    /**
     * The cache does not override sizeOf, so the capacity 12 counts entries, not bytes. It is
     * keyed by icon URL and filled by preloadData.
     */
    private LruCache<String, Drawable> mDrawableCache = new LruCache<>(12);

    // cms配置刷新后通知监听列表
    private void dispatchCmsRefresh() {
        // An explicit iterator is used so that null entries can be dropped with iterator.remove()
        // in the same pass without a ConcurrentModificationException.
        Iterator<Listener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            Listener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onCmsRefresh();
        }
    }

    /**
     * Synchronized so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized CmsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CmsManager();
        }
        return sInstance;
    }

    /**
     * Fallback path that uses the JSON bundled as the raw resource ui_config_def. It clears
     * mIsFromRemote so payment falls back to the SaaS or local decision.
     */
    private void initByDefault() {
        mIsFromRemote = false;
        InputStream inputStream = SQApplication.getAppContext().getResources().openRawResource(R.raw.ui_config_def);
        String defUiConfig = IOUtil.readToString(inputStream);
        try {
            // On a JSONException only the stack trace is printed. mAppUiConfig keeps its previous
            // value, mHasInit is unchanged and no listener is notified.
            initImplInternal(new JSONObject(defUiConfig), false);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    private void initByLocal() {
        String userUiConfig = LocalStorage.getDefault().getString("KEY_CMS_CONFIG", "");
        if (TextUtils.isEmpty(userUiConfig)) {
            initByDefault();
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(userUiConfig);
        } catch (JSONException exception) {
            exception.printStackTrace();
            jsonObject = new JSONObject();
        }
        initImplInternal(jsonObject, false);
    }

    /**
     * Shared final step for every init path: build the config, mark the manager initialised,
     * optionally persist, preload, then notify. Callers here pass isRemote false, so the storage
     * write is skipped on those paths.
     */
    private void initImplInternal(JSONObject data, boolean isRemote) {
        mAppUiConfig = AppUiConfig.fromJson(data);
        // fromJson may return null, for example for JSON it cannot map. Replacing it with an empty
        // config keeps the getters from hitting a null mAppUiConfig.
        if (mAppUiConfig == null) {
            mAppUiConfig = new AppUiConfig();
        }
        // Set before notification, so a listener that checks isInitialed() in onCmsRefresh sees
        // true.
        mHasInit = true;
        if (isRemote) {
            // Stores the raw JSON text under KEY_CMS_CONFIG, the same key the local-storage read
            // path looks up. apply() writes asynchronously.
            LocalStorage.getDefault().edit().putString("KEY_CMS_CONFIG", data.toString()).apply();
        }
        // Starts the icon download before listeners run, but Glide loads in the background, so the
        // drawable may not be cached yet when they ask for it.
        preloadData();
        // Init runs on an IO thread, so notification is posted to the main thread where listeners
        // can touch views.
        WorkUtil.execMain(()->{
            dispatchCmsRefresh();
            // Besides the registered list, the SDK-level phone listener is also told. It is
            // fetched at dispatch time and skipped when null.
            Listener phoneListener = ((CloudUISdk) CloudUISdk.getInstance()).getCloudUIPhoneListener();
            if (phoneListener != null) {
                phoneListener.onCmsRefresh();
            }
        });
    }

    /**
     * True after any successful initialImplInternal call; it is never reset.
     */
    public boolean isInitialed() {
        return mHasInit;
    }

    /**
     * Warms Glide with the float-ball icon URL and keeps the loaded drawable in mDrawableCache, so
     * getCacheDrawable can return it without a new load.
     */
    private void preloadData() {
        AppUiConfig.FloatBall floatBall = mAppUiConfig.getFloatBall();
        if (floatBall != null && !TextUtils.isEmpty(floatBall.icon)) {
            // The listener closes over floatBall, so the cache key is that ball's icon URL even if
            // mAppUiConfig is replaced before the load finishes.
            Glide.with(SQApplication.getAppContext()).load(floatBall.icon).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object t, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mDrawableCache.put(floatBall.icon, drawable);
                    // Returning false in both callbacks lets Glide carry on with its normal
                    // handling; a failed load simply leaves no cache entry.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }).preload();
        }
    }


    /**
     * Null is ignored. Registering the same listener twice adds it twice, so it is called twice
     * per refresh.
     */
    public void registerListener(Listener listener) {
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * List.remove drops only the first matching entry, so a listener registered twice needs two
     * calls.
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Convenience overload that creates a new CmsModuleDefaultFactory on every call and delegates
     * to the two-argument form.
     */
    public <T extends ICmsComponent<?>> T createCmsComponent(Class<T> clazz) {
        return createCmsComponent(clazz, new CmsModuleDefaultFactory());
    }

    /**
     * Creation is entirely up to the given factory; this manager adds nothing and keeps no
     * reference to the result.
     */
    public <T extends ICmsComponent<?>> T createCmsComponent(Class<T> clazz, ICmsCompentFactory componentFactory) {
        return componentFactory.create(clazz);
    }

    /**
     * Parsing and any resource read happen on the IO executor; the method returns at once, and
     * completion is signalled only through listeners.
     */
    public void initAsync(JsonElement jsonStr) {
        WorkExecutors.executeIo(()->{
            JSONObject data = null;
            // A null element or a JSON null literal both mean there is no remote config, so the
            // bundled default is used.
            if (jsonStr == null || jsonStr.isJsonNull()) {
                initByDefault();
            } else {
                try {
                    // Gson's JsonElement.toString() gives JSON text that org.json reparses. If
                    // that fails, data stays null and the next check falls back to the default.
                    data = new JSONObject(jsonStr.toString());
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                if (data == null) {
                    initByDefault();
                } else {
                    // Marks the config as remote before init, so isEnablePayment already sees it
                    // when listeners run.
                    mIsFromRemote = true;
                    initImplInternal(data, false);
                }
            }
        });
    }

    /**
     * Never returns null. In the fallback case the fresh empty config is returned but not stored,
     * so each such call gets a different object.
     */
    public AppUiConfig getAppUiConfig() {
        AppUiConfig appUiConfig = mAppUiConfig;
        if (appUiConfig == null) {
            Log.w(TAG, "getAppUiConfig: mAppUiConfig is null");
            appUiConfig = new AppUiConfig();
        }
        return appUiConfig;
    }

    /**** HOME **/

    // 云机列表的功能按钮
    public List<MenuItemBean> getHomeCplMenuList() {
        // Any missing level (pages, home, or home menus) yields a new empty list rather than null.
        if (mAppUiConfig.getPages() == null || mAppUiConfig.getPages().getHome() == null || mAppUiConfig.getPages().getHome().menus == null) {
            return new ArrayList<>();
        }
        List<MenuItemBean> btnList = mAppUiConfig.getPages().getHome().menus;
        // Items are changed in place, so the defaults persist in mAppUiConfig and repeated calls
        // reapply the same values.
        for (MenuItemBean item : btnList) {
            String menuKey = item.getKey();
            // Items without a key skip all defaults but still reach the filter below.
            if (TextUtils.isEmpty(menuKey)) {
                continue;
            }
            item.getType();
            // Unknown keys fall through the switch untouched and keep whatever text and icons came
            // from the config.
            switch (menuKey) {
                case "share":
                    // Text from the config wins; the string resource is used only when it is null
                    // or empty, whereas icons and background are always overwritten.
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_share));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_share_cp_white);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_share_cp_white);
                    // Each key gets a background built by CmsUtils from the two colour ints given
                    // here.
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-13450894, -12073854));
                    break;
                case "restart":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_reboot));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_reboot_white);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_reboot_white);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-12342540, -10724873));
                    break;
                case "lock":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_lock));
                    item.setIconResDefault(R.drawable.bp_ic_cpl_menu_lock_cp_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cpl_menu_lock_cp_state);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-8457149, -10886409));
                    break;
                case "uploadContracts":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_contract_upload));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_contract_upload_white);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_contract_upload_white);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-8109068, -5416457));
                    break;
                case "uploadPic":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_photo_upload));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_photo_upload_white);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_photo_upload_white);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-33532, -86004));
                    break;
                case "uploadApp":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_apps_upload));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_app_upload_white);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_app_upload_white);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-13471769, -8678437));
                    break;
                case "setting":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_setting));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_setting_white);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-619969, -679591));
                    break;
                case "handup":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_on_hook_assistant));
                    item.setIconResDefault(R.mipmap.bp_ic_cpl_menu_on_hook_white);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_on_hook_white);
                    item.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(-15964488, -10885129));
                    break;
                // The package-name keys only get default text and a background resource; no icon
                // resource is set for them.
                case "com.netease.cloudmusic.iot":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_cloud_app_wangyiyun_music));
                    item.setBackgroundDrawable(R.mipmap.bp_ic_cpl_menu_cloud_app_wangyiyun_music_white);
                    break;
                case "com.sohu.tv":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_cloud_app_sohu_tv));
                    item.setBackgroundDrawable(R.mipmap.bp_ic_cpl_menu_cloud_app_sohu_tv_white);
                    break;
                case "com.qiyi.video.pad":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_cloud_app_aiqiyi_pad));
                    item.setBackgroundDrawable(R.mipmap.bp_ic_cpl_menu_cloud_app_aiqiyi_pad_white);
                    break;
                case "com.migu.car.music":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_cloud_app_migu_music));
                    item.setBackgroundDrawable(R.mipmap.bp_ic_cpl_menu_cloud_app_migu_music_white);
                    break;
                case "com.tencent.qqmusiccar":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_cloud_app_qq_music));
                    item.setBackgroundDrawable(R.mipmap.bp_ic_cpl_menu_cloud_app_qq_music_white);
                    break;
            }
        }
        // Only items that pass the enable-field filter are returned.
        return CollectionUtils.filterList(btnList, mMenuEnableFilter);
    }




    /**
     * Applies the same defaulting as the home menus to the bottom tabs, using selector drawables
     * for the icons.
     */
    public List<MenuItemBean> getMainTabs() {
        List<MenuItemBean> tabList = mAppUiConfig.getTabs();
        // Iterates getTabs() directly, so it relies on AppUiConfig returning a non-null list.
        for (MenuItemBean item : tabList) {
            String menuKey = item.getKey();
            if (menuKey == null) {
                continue;
            }
            switch (menuKey) {
                case "home":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_tab_home));
                    item.setIconResDefault(R.drawable.bp_selector_main_tab_menu_home);
                    break;
                case "discover":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_tab_discover));
                    item.setIconResDefault(R.drawable.bp_selector_main_tab_menu_discover);
                    break;
                case "mine":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_tab_mine));
                    item.setIconResDefault(R.drawable.bp_selector_main_tab_menu_mine);
                    break;
            }
        }

        // The tab list is filtered the same way as the menus, so a tab disabled in the config is
        // handled by MenuEnableFieldFilter.
        return CollectionUtils.filterList(tabList, mMenuEnableFilter);
    }


    /****MINE **/

    // 功能中心顶部按钮
    public List<MenuItemBean> getMineTopMenuList() {
        // Unlike the other list getters, this one returns null when the mine page or its menus are
        // missing, so callers must null-check.
        AppUiConfig.MinePage minePage = getMinePage();
        if (minePage == null) {
            return null;
        }
        List<MenuItemBean> itemList = minePage.menus;
        if (itemList == null) return null;
        for (MenuItemBean item : itemList) {
            // The order entry's enable flag is recomputed on each call from isEnablePayment,
            // overwriting whatever the config set, before filtering.
            if ("order".equals(item.getKey())) {
                item.setEnable(isEnablePayment());
            }
        }
        return CollectionUtils.filterList(itemList, mMenuEnableFilter);
    }
    // 判断是否需要开启支付开关
    public boolean isEnablePayment() {
        // Remote config takes priority. Otherwise an enabled SaaS config decides, and only then
        // the local config's order flag. For example, with the bundled default and SaaS enabled
        // with payment off, the method returns false even if the config enables orders.
        if (mIsFromRemote) {
            return mAppUiConfig.isEnableOrder();
        }
        if (SaasAssistant.isEnable()) {
            return SaasAssistant.getConfig().isEnablePayment();
        }
        return mAppUiConfig.isEnableOrder();
    }

    // 功能中心
    public List<MenuItemBean> getMineSettingList() {
        // getMinePage() is called twice; both calls read the same current mAppUiConfig unless
        // another thread replaces it in between.
        if (getMinePage() == null) {
            return new ArrayList<>();
        }
        List<MenuItemBean> itemList = getMinePage().settings;
        if (itemList == null) return new ArrayList<>();
        for (MenuItemBean item : itemList) {
            String menuKey = item.getKey();
            if (menuKey == null) {
                continue;
            }
            // For mine-page settings the icon is set before the text, and only text falls back to
            // a string resource when empty.
            switch (menuKey) {
                case "permission":
                    item.setIconResDefault(R.mipmap.bp_ic_permission_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_permission_setting));
                    break;
                case "feedback":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_feedback_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_mine_menu_feedback));
                    break;
                case "aboutapp":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_about_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_mine_about_app));
                    break;
                case "setting":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_setting_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_setting));
                    break;
                case "question":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_common_issue_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_mine_common_issue));
                    break;
                case "customer":
                    item.setIconResDefault(R.mipmap.bp_ic_mine_user_custom_menu);
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_mine_menu_contract_customer));
                    // The customer entry is turned off when SaaS is on and the customer-service
                    // phone option is off, before the filter runs.
                    if (SaasAssistant.isEnable() && !SaasAssistant.getConfig().isEnableCustomerServiceTel()) {
                        item.setEnable(false);
                    }
                    break;
            }
        }
        return CollectionUtils.filterList(itemList, mMenuEnableFilter);
    }

    // 手机云机浮动窗口列表
    public List<MenuItemBean> getFloatWindowMenuList() {
        // A missing float window or a missing menu list both give a new empty list.
        AppUiConfig.FloatWindow floatWindow = mAppUiConfig.getFloatWindow();
        if (floatWindow == null) {
            return new ArrayList<>();
        }
        List<MenuItemBean> btnList = floatWindow.menus;
        if (btnList == null) {
            return new ArrayList<>();
        }
        for (MenuItemBean item : btnList) {
            String menuKey = item.getKey();
            if (menuKey == null) {
                continue;
            }
            // These items get a text resource id rather than a text string, so any text already in
            // the config is not checked here.
            switch (menuKey) {
                case "screenshot":  //截图
                    item.setTextResId(R.string.unisdk_menu_float_cloud_phone_shot);
                    item.setIconResDefault(R.mipmap.unisdk_ic_phone_cloudplay_screenshot);
                    break;
                case "nav":  //虚拟导航栏
                    item.setTextResId(R.string.bp_ui_menu_float_dialog_virtual_sys_bar);
                    item.setIconResDefault(R.drawable.bp_ic_float_dialog_virtual_btn_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_float_dialog_virtual_btn_state);
                    break;
                case "PIP": //画中画
                    item.setTextResId(R.string.unisdk_menu_pip);
                    item.setIconResDefault(R.mipmap.unisdk_ic_phone_cloudplay_picture_in_picture);
                    break;
                case "fileUpload": //文件上传
                    item.setTextResId(R.string.bp_ui_cp_file_upload);
                    item.setIconResDefault(R.mipmap.bp_ic_float_menu_file_upload);
                    item.setIconResDefaultActive(R.mipmap.bp_ic_float_menu_file_upload);
                    break;
                case "share"://分享云机
                    item.setTextResId(R.string.bp_ui_float_dialog_share_cp);
                    item.setIconResDefault(R.drawable.bp_ic_float_dialog_share_btn_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_float_dialog_share_btn_state);
                    break;
                case "desktop"://返回桌面
                    item.setTextResId(R.string.unisdk_menu_cloudplay_back_desktop);
                    item.setIconResDefault(R.mipmap.unisdk_ic_phone_cloudplay_back_desktop);
                    break;
                case "root"://ROOT权限
                    item.setTextResId(R.string.unisdk_menu_sys_root);
                    item.setIconResDefault(R.mipmap.unisdk_ic_phone_cloudplay_sys_root);
                    break;
                case "restart":    //重启云机
                    item.setTextResId(R.string.bp_ui_cp_reboot);
                    item.setIconResDefault(R.drawable.bp_ic_float_dialog_reboot_btn_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_float_dialog_reboot_btn_state);
                    break;
                case "resolution"://分辨率
                    item.setTextResId(R.string.unisdk_menu_cloudplay_resolution);
                    item.setIconResDefault(R.mipmap.unisdk_ic_phone_cloudplay_quality);
                    break;
                case "shaking"://摇一摇
                    item.setTextResId(R.string.unisdk_menu_cloudplay_phone_shake);
                    item.setIconResDefault(R.drawable.unisdk_cloudplay_phone_menu_shake);
                    item.setIconResDefaultActive(R.drawable.unisdk_cloudplay_phone_menu_shake);
                    break;
                case "change":    //切换云机
                    item.setTextResId(R.string.bp_ui_float_dialog_switch_cloud_phone);
                    item.setIconResDefault(R.drawable.bp_ic_float_dialog_switch_btn_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_float_dialog_switch_btn_state);
                    break;
                case "cpClassify"://手机切换为平板
                    item.setTextResId(R.string.unisdk_menu_cloudplay_phone_switch_tablet);
                    item.setIconResDefault(R.mipmap.unisdk_ic_phone_cloudplay_mobile);
                    break;
            }
        }
        // Filtered like the other menus, after the text and icon resources have been assigned.
        return CollectionUtils.filterList(btnList, mMenuEnableFilter);

    }

    /**
     * Goes through getInstance() rather than this, which is the same object in this singleton.
     */
    public String getLoginEntryType() {
        AppUiConfig.LoginPage loginPage = CmsManager.getInstance().getLoginPage();
        // Defaults to "mobile" when there is no login page or its entryType is null; an empty
        // string is returned as is.
        String openType = loginPage == null ? "mobile" : loginPage.entryType;
        if (openType == null) {
            openType = "mobile";
        }
        return openType;
    }

    /**
     * May return null when the config has no pages; getHome() itself may also return null.
     */
    public AppUiConfig.HomePage getHomePage() {
        if (mAppUiConfig.getPages() == null) {
            return null;
        }
        return mAppUiConfig.getPages().getHome();
    }

    /**
     * Home-card settings use state drawables for both the default and active icons, and some keys
     * also get an active text.
     */
    public List<MenuItemBean> getCplSettingList() {
        if (mAppUiConfig.getPages() == null || mAppUiConfig.getPages().getHome() == null || mAppUiConfig.getPages().getHome().settings == null) {
            return new ArrayList<>();
        }
        // Like the other getters, this changes the shared config items in place before filtering.
        List<MenuItemBean> btnList = mAppUiConfig.getPages().getHome().settings;
        for (MenuItemBean item : btnList) {
            String menuKey = item.getKey();
            if (menuKey == null) {
                continue;
            }
            switch (menuKey) {
                case "share":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_share));
                    // Share gets the same string as both text and active text, each applied only
                    // when empty.
                    if (TextUtils.isEmpty(item.getActiveText())) item.setActiveText(ResUtil.getString(R.string.bp_ui_cp_share));
                    item.setIconResDefault(R.drawable.bp_ic_cp_share_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_share_state);
                    break;
                case "uploadApp":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_apps_upload));
                    item.setIconResDefault(R.drawable.bp_ic_cp_upload_app_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_upload_app_state);
                    break;
                case "reset":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_reset_cp));
                    item.setIconResDefault(R.drawable.bp_ic_cp_reset_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_reset_state);
                    break;
                case "uploadFile":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_file_upload));
                    item.setIconResDefault(R.drawable.bp_ic_cp_upload_file_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_upload_file_state);
                    break;
                case "toggle":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_hide));
                    // Toggle gets different default labels for its default and active states, so
                    // the active text reads as the opposite action.
                    if (TextUtils.isEmpty(item.getActiveText())) item.setActiveText(ResUtil.getString(R.string.bp_ui_cp_show));
                    item.setIconResDefault(R.drawable.bp_ic_cp_hide_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_hide_state);
                    break;
                case "restart":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_reboot));
                    item.setIconResDefault(R.drawable.bp_ic_cp_reboot_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_reboot_state);
                    break;
                case "lock":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_cp_lock));
                    if (TextUtils.isEmpty(item.getActiveText())) item.setActiveText(ResUtil.getString(R.string.bp_ui_cp_unlock));
                    item.setIconResDefault(R.drawable.bp_ic_cp_lock_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_lock_state);
                    break;
                case "cleanCache":
                    if (TextUtils.isEmpty(item.getText())) item.setText(ResUtil.getString(R.string.bp_ui_clean_cache));
                    item.setIconResDefault(R.drawable.bp_ic_cp_clean_cache_state);
                    item.setIconResDefaultActive(R.drawable.bp_ic_cp_clean_cache_state);
                    break;
            }
        }
        // Filtered through the same enable-field filter as the other lists.
        return CollectionUtils.filterList(btnList, mMenuEnableFilter);
    }

    /**
     * Null when there is no config or no pages; otherwise whatever getMine() returns, which may
     * also be null.
     */
    public AppUiConfig.MinePage getMinePage() {
        if (mAppUiConfig == null || mAppUiConfig.getPages() == null) {
            return null;
        }
        return mAppUiConfig.getPages().getMine();
    }

    /**
     * mAppUiConfig is never null after construction or init, so in practice this returns the
     * config's float window, which may itself be null.
     */
    public AppUiConfig.FloatWindow getFloatWindow() {
        if (mAppUiConfig == null) {
            return null;
        }
        return mAppUiConfig.getFloatWindow();
    }

    /**
     * Unlike getMinePage, this does not check mAppUiConfig for null before reading its pages.
     */
    public AppUiConfig.LoginPage getLoginPage() {
        if (mAppUiConfig.getPages() == null) {
            return null;
        }
        return mAppUiConfig.getPages().getLoginPage();
    }

    /**
     * Returns null when there is no config; otherwise the config's file-sync section, which may be
     * null.
     */
    public AppUiConfig.FileSync getFileSync() {
        if (mAppUiConfig == null) {
            return null;
        }

        return mAppUiConfig.getFileSync();
    }

    /**
     * A missing file-sync section counts as disabled.
     */
    public boolean isEnableFileSyncSelectDir() {
        AppUiConfig.FileSync fileSync = getFileSync();
        if (fileSync == null) {
            return false;
        }

        return fileSync.enableSelectDir;
    }

    /**
     * Returns true regardless of the config.
     */
    public boolean isEnableScanCode() {
        return true;
    }

    /**
     * Empty or null keys return null without touching the cache.
     */
    public Drawable getCacheDrawable(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Returns null until preloadData's Glide load has finished for this key, or after the LRU
        // has evicted the entry.
        return mDrawableCache.get(key);
    }

}
