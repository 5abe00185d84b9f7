/*
 * Shows the permission list. A fixed block of app permission items comes first, with grant states
 * read from system permissions or from PermissionStore, followed by user data items returned by
 * PermissionStore. initView builds the RecyclerView and adapter, and initData fills the adapter
 * with a freshly built list, so initData needs initView to have run first. A child click at
 * position 1 sets a flag that makes the next onResume rebuild the list once. An item decoration
 * spaces the rows and draws one card behind all attached rows above the last child and a separate
 * card behind the last child.
 */
package com.sq.cloudui.ui.permission;

import android.Manifest;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.permission.PermissionManager;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.ui.permission.adapter.PermissionManagerAdapter;
import com.sq.cloudui.wiget.SimpleTitleBar;

import permissionbean.PermissionItemBean;
import permissionstore.PermissionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 权限管理页
 */
public class PermissionManagerFragment extends BaseFragment {

    /**
     * Created in initView; initData and initListener both call it, so they depend on initView
     * running before them.
     */
    private PermissionManagerAdapter mAdapter;
    /**
     * Set by a child click at position 1 and cleared by onResume after its refresh, so several
     * clicks before one resume still cause a single rebuild.
     */
    private boolean mNeedRefreshWhenResume;

    private RecyclerView mRecyclerView;

    @Override
    protected String getDataAnalysisPageName() {
        return "page_permission_manager";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_layout_permission_mamager;
    }

    @Override
    protected void initData() {
        mAdapter.setData(getUIConfigListData());
    }

    /**
     * Block items come first and data items last; the decoration treats the final adapter position
     * as its own block with a larger gap above it.
     */
    private List<PermissionItemBean> getUIConfigListData() {
        List<PermissionItemBean> items = new ArrayList<>();
        items.addAll(getPermissionBlockList());
        items.addAll(getPermissionDsataList());
        return items;
    }

    /**
     * Each item holds a key, a label, a description, a default granted flag and the system
     * permissions it maps to; items with a null or empty permission array are never checked
     * against the system.
     */
    private List<PermissionItemBean> getPermissionBlockList() {
        List<PermissionItemBean> data = new ArrayList<>(Arrays.asList(
                new PermissionItemBean("APP_LOCATION",
                        getString(R.string.bp_ui_item_get_location_permission), "", false,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}),
                new PermissionItemBean("APP_CAMERON",
                        getString(R.string.bp_ui_item_get_cameron_permission), "", false,
                        new String[]{Manifest.permission.CAMERA}),
                new PermissionItemBean("APP_MICROPHONE",
                        getString(R.string.bp_ui_item_get_microphone_permission), "", false,
                        new String[]{Manifest.permission.RECORD_AUDIO}),
                new PermissionItemBean("APP_STORAGE",
                        getString(R.string.bp_ui_item_get_storage_permission), "", false,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }),
                new PermissionItemBean("APP_PHONE",
                        getString(R.string.bp_ui_item_get_phone_permission), "", false,
                        new String[]{
                                Manifest.permission.CALL_PHONE}),
                new PermissionItemBean("APP_SMS",
                        getString(R.string.bp_ui_item_get_sms_permission), "", false,
                        new String[]{
                                Manifest.permission.SEND_SMS}),
                new PermissionItemBean("APP_PACKAGES_INFO",
                        getString(R.string.bp_ui_item_get_packages_info_permission), "", true, new String[]{}),
                new PermissionItemBean("APP_CLIPBOARD",
                        getString(R.string.bp_ui_item_get_clipboard_permission), "", true, new String[]{}),
                new PermissionItemBean("CLOUD_APP_NOTIFICATION",
                        getString(R.string.bp_ui_item_cloud_app_notification_permission), null, false, null)

        ));

        // 获取权限设置数据
        Iterator<PermissionItemBean> iterator = data.iterator();
        while (iterator.hasNext()) {
            PermissionItemBean item = iterator.next();
            String[] permissions = item.getPermissions();
            String key = item.getKey();
            // Clipboard and notification take their state from PermissionStore; their permission
            // arrays are empty and null, so the continue below keeps that stored value.
            if ("APP_CLIPBOARD".equals(key) ||
                    "CLOUD_APP_NOTIFICATION".equals(key)) {
                item.setGranted(PermissionStore.getInstance().isAllowed(key));
            }

            // Packages info has an empty array and no store lookup, so it keeps the true passed to
            // its constructor.
            if (permissions == null || permissions.length == 0) {
                continue;
            }

            // The storage item passes its read and write permissions in one call, so a single
            // result covers both.
            item.setGranted(PermissionManager.getInstance().arePermissionsGranted(mContext, permissions));
        }

        return data;
    }

    /**
     * 获取用户权限相关的 item 列表
     */
    private List<PermissionItemBean> getPermissionDsataList() {
        // Copies the list that PermissionStore.addItem returns for the personalized recommendation
        // item into a new list.
        List<PermissionItemBean> list = new ArrayList<>();
        // 个性化推荐
        list.addAll(PermissionStore.getInstance().addItem(new PermissionItemBean("USER_PERSONALIZED_RECOMMENDATION",
                getString(R.string.bp_ui_item_sys_msg_notification_permission), getString(R.string.bp_ui_item_sys_msg_notification_permission_des), false, null)));

        return list;
    }

    @Override
    protected void initListener() {
        // Position 1 is the camera item in the order built by getPermissionBlockList; clicks on
        // other positions leave the flag unchanged.
        mAdapter.setOnItemChildClickListener((view, position, data) -> {
            // Re-read the grant states on the next resume
            if (1 == position) {
                mNeedRefreshWhenResume = true;
            }
        });
    }

    @Override
    protected void initView() {
        CloudUISdk uiSdk = (CloudUISdk) CloudUISdk.getInstance();
        uiSdk.isUISdkInitialized();

        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.bp_pm_title_bar);
        titleBar.setBackIconClickListener(view -> onBackPressed());

        mRecyclerView = (RecyclerView) findViewById(R.id.bp_rv_permission_manager);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAdapter = new PermissionManagerAdapter(getContext());
        // The decoration reads its sizes from mContext when it is constructed, so mContext must
        // already be available here.
        mRecyclerView.addItemDecoration(new BlockListBackgroundDecoration());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        // Without a presenter, the screen reads its state straight from PermissionManager and
        // PermissionStore.
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag after the refresh means later resumes skip the rebuild until another
        // position-1 click.
        if (mNeedRefreshWhenResume) {
            refresh();
            mNeedRefreshWhenResume = false;
        }
    }

    @Override
    public void refresh() {
        // Rebuilds the whole list, so every grant state is read again before the adapter gets it.
        initData();
    }

    /**
     * Adds the spacing and draws the card backgrounds, treating the last adapter position as a
     * separate block below the others.
     */
    private class BlockListBackgroundDecoration extends RecyclerView.ItemDecoration {

        private Rect mTempRect = new Rect();

        /**
         * itemVerticalSpace sits above the first row, below the last row and at the top of the
         * shared card; blockVerticalSpace separates the last row from the block above it.
         */
        int itemVerticalSpace = AutoSizeUtils.dp2px(mContext, 24);
        int blockVerticalSpace = AutoSizeUtils.dp2px(mContext, 48);
        /**
         * Fixed height of the last row's card, used in place of the row's measured height.
         */
        int itemCardHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.bp_permission_manager_item_card_height);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            // With a single item, position 0 is also the last, so it gets the 24dp top from this
            // branch instead of 48dp, and the 24dp bottom below.
            if (adapterPosition == 0) {
                outRect.top = itemVerticalSpace;
            } else if (adapterPosition == state.getItemCount() - 1) {
                outRect.top = blockVerticalSpace;
            }

            if (adapterPosition == state.getItemCount() - 1) {
                outRect.bottom = itemVerticalSpace;
            }
        }


        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int childCount = parent.getChildCount();

            if (childCount == 0) return;

            View childAt = null;
            for (int i = 0; i < childCount; i++) {
                childAt = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(childAt, mTempRect);
            }

            // Drawing in onDraw paints the cards before the child views, so the cards appear
            // behind the rows.
            drawFirst2PenultBackground(c, parent, state, childCount);
            drawLastItemBackground(c, parent, state, childCount);
        }

        private void drawLastItemBackground(Canvas c, RecyclerView parent, RecyclerView.State state, int childCount) {
            // Uses the last attached child view, not a looked-up adapter position.
            View childAt = parent.getChildAt(childCount - 1);
            parent.getDecoratedBoundsWithMargins(childAt, mTempRect);
            Drawable bg = ContextCompat.getDrawable(parent.getContext(), R.drawable.bp_bg_white_12dp);
            // The card starts below the 48dp gap; for example, at a density of 3, a decorated top
            // of 500 puts the card top at 644 and its bottom at 644 plus itemCardHeight.
            int top = mTempRect.top + blockVerticalSpace;
            int bottom = top + itemCardHeight;
            if (bg != null) {

                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();

                int right = mTempRect.right - layoutParams.rightMargin;
                // Left is the child's left margin measured from the parent's edge, while right
                // comes from the decorated bounds less the right margin.
                int left = layoutParams.leftMargin;
                bg.setBounds(left, top, right, bottom);
                bg.draw(c);
            }
        }

        private void drawFirst2PenultBackground(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state, int childCount) {
            //draw first->penult background
            if (childCount < 2) return;

            // With fewer than two children, nothing sits above the last child, so the method
            // returns early. Otherwise the second-to-last child's bottom ends one card that covers
            // every row above the last.
            View first2PenultView = parent.getChildAt(childCount - 2);
            parent.getDecoratedBoundsWithMargins(first2PenultView, mTempRect);
            Drawable bg = ContextCompat.getDrawable(parent.getContext(), R.drawable.bp_bg_white_12dp);

            if (bg != null) {
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) first2PenultView.getLayoutParams();

                int right = mTempRect.right - layoutParams.rightMargin;
                int left = layoutParams.leftMargin;
                // The top is a fixed 24dp in parent coordinates, matching the first row's offset
                // rather than any child's position.
                int top = itemVerticalSpace;
                int bottom = mTempRect.bottom;
                bg.setBounds(left, top, right, bottom);
                bg.draw(c);
            }
        }
    }
}
