/*
 * Hosts a bottom tab bar bound to a ViewPager2 that cannot be swiped, whose pages are built from
 * the CMS main-tab items. initView starts the cloud UI SDK, and each onResume calls
 * checkReSetupUi, which builds the tabs only once both the SDK and the CMS are ready; the SDK's
 * onCmsRefresh callback can build them too. setupView fills mPageList with menu-item and fragment
 * pairs, attaches the adapter and TabLayoutMediator, then selectEntryPage opens the saved tab or
 * else the TelriBexFragment page. mPageList is the state shared by the adapter, the tab mediator,
 * result forwarding, notification intents and shortcut launches.
 */
package com.sq.cloudplayerapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.util.Predicate;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sq.cloudui.ChannelManager;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.CloudUISdkConfig;
import com.sq.cloudui.ICloudUIPhoneListener;
import com.sq.cloudui.Log;
import com.sq.cloudui.app.ApkUpgrade;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.app.bean.AppVersionBean;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BaseUIActivity;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.pub.grey.GreyModeViewManager;
import com.sq.cloudui.ui.telribex.view.TelriBexFragment;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.EmptyFragment;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.ui.find.DiscoverFragment;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.cloudui.ui.mess.MessageFragment;
import com.sq.cloudui.ui.mine.MineFragment;
import com.sq.cloudui.wiget.SplashView;
import com.sq.cloudui.wiget.state.StateNetImageView;
import com.sq.sdk.cloudgame.ui.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseUIActivity {
    private boolean mIsStartFromRecent;
    private TabLayout mBottomTabLayout;
    private ViewPager2 mViewPager;
    private ViewGroup mBottomTabLayoutContainer;
    private TabLayoutMediator mTablayoutMediator;
    /**
     * Ordered page list; an entry's index is both its pager position and its tab position, so
     * every lookup here turns a match into a page index.
     */
    private ArrayList<Pair<MenuItemBean, Fragment>> mPageList;
    private static final String SELECT_TAB_KEY = "bpSelectTabKey";
    /**
     * Carries the selected tab key across recreation: filled in onCreate and
     * onRestoreInstanceState, read by selectEntryPage.
     */
    private Bundle mBundleState;

    /**
     * Used when handling a notification intent; the test is the same as isTelriBexPageForEntry.
     */
    private static boolean isTelriBexPageForIntent(Pair<MenuItemBean, Fragment> pair) {
        return pair.second instanceof TelriBexFragment;
    }

    /**
     * Wraps the static test as a Predicate for CollectionUtils.findElementIndex; onNewIntent uses
     * it to find the page a notification should open.
     */
    private static class TelriBexIntentPredicate implements Predicate<Pair<MenuItemBean, Fragment>> {
        @Override
        public boolean test(Pair<MenuItemBean, Fragment> pair) {
            return MainActivity.isTelriBexPageForIntent(pair);
        }
    }

    /**
     * Compares with key.equals, so an item whose key is null never matches; pair.first must be
     * non-null here.
     */
    private static boolean matchesTabKey(@NonNull String key, Pair<MenuItemBean, Fragment> pair) {
        return key.equals(pair.first.getKey());
    }

    /**
     * Lets selectEntryPage find the page whose menu item has the saved tab key.
     */
    private static class TabKeyPredicate implements Predicate<Pair<MenuItemBean, Fragment>> {
        final String key;

        public TabKeyPredicate(String key) {
            this.key = key;
        }

        @Override
        public boolean test(Pair<MenuItemBean, Fragment> pair) {
            return MainActivity.matchesTabKey(this.key, pair);
        }
    }

    /**
     * The default entry page: selectEntryPage falls back to the first TelriBexFragment page when
     * no saved key matches.
     */
    private static boolean isTelriBexPageForEntry(Pair<MenuItemBean, Fragment> pair) {
        return pair.second instanceof TelriBexFragment;
    }

    private static class TelriBexEntryPredicate implements Predicate<Pair<MenuItemBean, Fragment>> {
        @Override
        public boolean test(Pair<MenuItemBean, Fragment> pair) {
            return MainActivity.isTelriBexPageForEntry(pair);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_activity_main;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * The feature switch picks between the Flutter route "/discover" and the native
     * DiscoverFragment for the "discover" tab.
     */
    private Fragment createDiscoverPage() {
        if (FlutterUiSdk.getInstance().getFeatureSwitch().enableDiscoveryPage) {
            return FlutterUiSdk.getInstance().createFlutterFragment("/discover");
        } else {
            return DiscoverFragment.newInstance(new TransferArguments(TAG, new Bundle()));
        }
    }

    private TelriBexFragment createHomePage() {
        return TelriBexFragment.newInstance(new TransferArguments(TAG, new Bundle()));
    }

    private MineFragment createMinePage() {
        return MineFragment.newInstance(new TransferArguments(TAG, new Bundle()));
    }

    private MessageFragment createMsgPage() {
        return new MessageFragment();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean isInitViewOnIdle() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        applySystemBarTransparent();
    }

    @Override
    protected boolean toggleImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void initView(ViewGroup rootView) {
        mBottomTabLayout = findViewById(R.id.bp_tab_bottom_layout);
        mBottomTabLayoutContainer = findViewById(R.id.bp_tab_bottom_layout_container);
        mViewPager = findViewById(R.id.bp_viewPager);

        // Swiping is off, so pages change only through tab taps or setCurrentItem.
        mViewPager.setUserInputEnabled(false);
        // The pager saves no state of its own; the selected tab is carried by SELECT_TAB_KEY
        // instead.
        mViewPager.setSaveEnabled(false);

        // The SDK is started here, before any tabs exist; its onCmsRefresh callback may later call
        // setupView.
        initCloudSdk();

        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
                // Keep the bottom tab bar clear of the system navigation bar
                Insets systemBars = new WindowInsetsCompat.Builder(windowInsetsCompat).build().getInsets(WindowInsetsCompat.Type.systemBars());
                // Only the bottom padding is replaced, with the system-bar inset; left, top and
                // right padding are kept as they were.
                mBottomTabLayoutContainer.setPadding(mBottomTabLayoutContainer.getPaddingLeft(),
                        mBottomTabLayoutContainer.getPaddingTop(),
                        mBottomTabLayoutContainer.getPaddingRight(),
                        systemBars.bottom);

                // The insets are returned unconsumed, so child views still receive them.
                return windowInsetsCompat;
            }
        });
    }

    @Override
    public boolean isOnGreyMode() {
        return GreyModeViewManager.getInstance().isOnGreyDuration();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to every page that is a BaseFragment; other fragments are skipped. Before
        // setupView runs the list is empty and nothing is forwarded.
        for (Pair<MenuItemBean, Fragment> pair : mPageList) {
            if (pair.second instanceof BaseFragment) {
                ((BaseFragment) pair.second).onMainActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Starts at 0, so the first back press always shows the exit toast, since the current time
     * minus 0 exceeds 2000.
     */
    private long mLastBackPressedTime;

    @Override
    public void onBackPressed() {
        // When the view within current Activity has registered an OnBackPressedCallback, then respond to the back-press
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        // Two presses within 2000 ms exit. Example: a press at t shows the toast; a press at
        // t+1500 exits; a press at t+2500 instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mLastBackPressedTime > 2000) {
            ToastUtils.show(R.string.bp_toast_quick_back_press_exit_app_tip);
            mLastBackPressedTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are created before super.onCreate, so they exist before any base-class callback can
        // reach them.
        mPageList = new ArrayList<>();
        mBundleState = new Bundle();
        // The splash is dismissed automatically after 5000 if nothing dismisses it earlier.
        SplashView.with(this).applyAutoDismiss(5000);
        if (null != savedInstanceState) {
            // The saved tab key is copied out first, because the bundle may be cleared on the next
            // lines.
            mBundleState.putString(SELECT_TAB_KEY, savedInstanceState.getString(SELECT_TAB_KEY));
            // When the UI SDK is not initialized, the saved bundle is emptied, so super.onCreate
            // gets nothing to restore from it; the tab key survives in mBundleState.
            if (!CloudUISdk.getInstance().isUISdkInitialized()) {
                savedInstanceState.clear();
            }
        }
        super.onCreate(savedInstanceState);
        // A one-shot layout listener handles shortcut launches after the first layout of the
        // window.
        View rooView = getWindow().getDecorView().getRootView();
        rooView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Log.d(TAG, "[trace] onCreate onGlobalLayout render done ");
                                // Removed on its first call, so the shortcut check runs once per
                                // creation, not on every layout pass.
                                rooView
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                try {
                                    // If the intent extras mark a shortcut launch, the extras are
                                    // handed to each TelriBexFragment page; if setupView has not
                                    // built the pages yet, the list is empty and no page is told.
                                    if (ShortcutHelper
                                            .getInstance()
                                            .checkIsShortcutLaunch(
                                                    MainActivity.this
                                                            .getIntent()
                                                            .getExtras())) {
                                        // check home fragment and do action
                                        if (mPageList != null
                                                && mPageList.size() > 0) {
                                            for (Pair<MenuItemBean, Fragment> pair : mPageList) {
                                                if (pair.second
                                                        instanceof TelriBexFragment) {
                                                    ((TelriBexFragment) pair.second)
                                                            .actionShortCutStart(
                                                                    MainActivity.this
                                                                            .getIntent()
                                                                            .getExtras());
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception from the shortcut handling is printed and
                                    // swallowed, so layout carries on.
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mPageList) {
            // The pages are released before the SDK is shut down with fini.
            mPageList.clear();
        }
        CloudUISdk.getInstance().fini();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusApkUpgrade(AppVersionBean bean){
       Log.d(TAG," onEventBusApkUpgrade received ");
       ApkUpgrade.getInstance().withActivityLaunch(MainActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Replaces the stored intent, so later getIntent calls, such as the shortcut check, see
        // the new one.
        setIntent(intent);
        // check notice
        if (mViewPager != null && intent.hasExtra("key_intent_ext_cloud_app_notification_bean")) {
            // Returns -1 when no page is a TelriBexFragment, or when the list is still empty, and
            // then the current page is left as it is.
            int position = CollectionUtils.findElementIndex(mPageList, new TelriBexIntentPredicate());
            if (position != -1) {
                mViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // For these two codes, only a denial shows a toast; a grant needs no action here.
        if (requestCode == 11001
                || requestCode == 11002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(
                                MainActivity.this,
                                R.string.app_toast_reject_permission,
                                Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 65297) {
            // Ask again with the primary request code
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    permissions,
                    11001);
        }
        // The base class is called last, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overwrites any key copied in onCreate with the restored one, ahead of the tab selection
        // in setupView.
        if (mBundleState != null)
            mBundleState.putString(SELECT_TAB_KEY, savedInstanceState.getString(SELECT_TAB_KEY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Safe to run on every resume: setupView returns early once tabs exist, so the pages are
        // built only once.
        checkReSetupUi();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null; after restoring, selectEntryPage treats an empty key as "use the default
        // page".
        outState.putString(SELECT_TAB_KEY, getSelectTabKey());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void checkReSetupUi() {
        // Nothing can be built until the UI SDK is initialized.
        if (!CloudUISdk.getInstance().isUISdkInitialized()) {
            return;
        }

        // When the CMS is not ready, AppService is started and tab building is left to a later
        // resume or to the onCmsRefresh callback.
        if (!CmsManager.getInstance().isInitialed()) {
            AppService.start(this, new Bundle());
        } else {
            setupView();
        }
    }

    /**
     * Returns the selected tab's menu key, or null if the views or the list are missing, no tab is
     * selected (-1), the position is past the list, or the pair or its item is null.
     */
    private String getSelectTabKey() {
        if (null != mBottomTabLayout && null != mPageList) {
            int pos = mBottomTabLayout.getSelectedTabPosition();
            if (pos != -1 && pos < mPageList.size()) {
                Pair<MenuItemBean, Fragment> pageFragment = mPageList.get(pos);
                if (null != pageFragment && null != pageFragment.first) {
                    return pageFragment.first.getKey();
                }
            }
        }
        return null;
    }


    private void initCloudSdk() {
        // The project name is set before the config is built and the SDK is initialized.
        ChannelManager.setProjectName("saas_YOUR_PROJECT_ID");
        CloudUISdkConfig config = new CloudUISdkConfig.Builder()
                .enableLog(false)
                .setEnv(SQApplication.getAppContext().getEnv())
                .setDemoBuild(BuildConfig.IS_DEMO_BUILD)
                .setMainActivityClassName(MainActivity.class.getName())
                .create();
        CloudUISdk.getInstance().init(this, config, new ICloudUIPhoneListener() {
            @Override
            public void notifyBuyTelriBex(Bundle bundle) {
            }

            @Override
            public void notifyRenewalTelriBex(Bundle bundle) {
            }

            @Override
            public void onCmsRefresh() {
                // Goes through the same once-only guard in setupView, so a refresh after the tabs
                // exist changes nothing.
                setupView();
            }

            @Override
            public void onTelriBexMessage(CloudMsgType type, String message) {
                // There is no default branch: message types other than these two are not logged.
                switch (type) {
                    case CLOUD_PHONE:
                        Log.d("callback-telribex", message);
                        break;
                    case CLOUD_UI:
                        Log.d("callback-cloudui", message);
                        break;
                }
            }
        });
    }

    private void setupView() {
        // A tab count above zero means the pages were already built; this guard makes setupView
        // idempotent.
        if (mBottomTabLayout.getTabCount() > 0) {
            return;
        }
        if (mPageList == null) {
            mPageList = new ArrayList<>();
        }
        // Tab order follows the CMS list. Example: keys "home", "", "mine", "shop" give three
        // pages, TelriBexFragment, MineFragment and EmptyFragment at positions 0, 1 and 2, because
        // an empty key is skipped and an unknown key gets EmptyFragment.
        List<MenuItemBean> items = CmsManager.getInstance().getMainTabs();
        for (final MenuItemBean item : items) {
            String key = item.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Fragment fragment = null;
            switch (key) {
                case "discover":
                    fragment = createDiscoverPage();
                    break;
                case "home":
                    fragment = createHomePage();
                    break;
                case "mine":
                    fragment = createMinePage();
                    break;
                default:
                    fragment = new EmptyFragment();
                    break;
            }
            mPageList.add(new Pair<>(item, fragment));
        }
        // The adapter hands out the fragment instances already held in mPageList rather than
        // making new ones, and its count is the list size.
        mViewPager.setAdapter(new FragmentStateAdapter(MainActivity.this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return mPageList.get(position).second;
            }

            @Override
            public int getItemCount() {
                return mPageList.size();
            }
        });
        // Any earlier mediator is detached before a new one binds the same tab bar and pager.
        if (null != mTablayoutMediator) {
            mTablayoutMediator.detach();
        }
        // Built with autoRefresh and smoothScroll both false: tabs are not re-synced when the
        // adapter data changes, and a tab tap jumps without animation.
        mTablayoutMediator =
                new TabLayoutMediator(
                        mBottomTabLayout,
                        mViewPager,
                        false,
                        false,
                        (tab, position) -> {
                            Pair<MenuItemBean, Fragment> pageFragment = mPageList.get(position);
                            View customView = tab.getCustomView();
                            // The custom tab layout is inflated only when the tab has none yet;
                            // after that it is reused.
                            if (customView == null) {
                                tab.setCustomView(R.layout.bp_main_tab_item_costum);
                                customView = tab.getCustomView();
                            }
                            TextView text = customView.findViewById(R.id.tab_text);
                            StateNetImageView icon = customView.findViewById(R.id.tab_icon);
                            MenuItemBean item = pageFragment.first;

                            text.setText(item.getText());
                            // The item's default icon resource is passed as the fallback for both
                            // the normal and the active image.
                            icon.setStateImage(item.getIcon(), item.getActiveIcon(), item
                                    .getIconResDefault(), item.getIconResDefault());
                        });
        mTablayoutMediator.attach();
        // Runs after attach, so the tabs exist when the page is selected.
        selectEntryPage();
    }

    private void selectEntryPage() {
        if (null == mBundleState || null == mPageList) {
            return;
        }
        String tabKey = mBundleState.getString(SELECT_TAB_KEY);
        // This default is -1 when no page is a TelriBexFragment.
        final int defIdx =
                CollectionUtils.findElementIndex(mPageList, new TelriBexEntryPredicate());
        int idx = defIdx;
        // Example with pages discover, home, mine: saved key "mine" gives 2; a key not in the list
        // gives the default 1; no key also gives 1.
        if (!TextUtils.isEmpty(tabKey)) {
            idx = CollectionUtils.findElementIndex(mPageList, new TabKeyPredicate(tabKey));
            if (idx == -1) {
                idx = defIdx;
            }
        }
        if (null != mViewPager) {
            // Jumps without animation, so the entry page shows straight away.
            mViewPager.setCurrentItem(idx, false);
        }
    }
}
