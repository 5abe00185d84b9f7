/*
 * Shows the install records for one user, taken from the upload manager, as a vertical list that
 * swaps to an empty layout whenever the adapter holds no rows. The user id comes from the
 * arguments. The list is reloaded on a background worker on every resume. Each row's delete button
 * removes the record from the manager and the row from the list together.
 */
package com.sq.cloudui.ui.filesync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevan.client.api.FileMimeType;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.RecyclerAdapterUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.filesync.bean.UploadRecordItem;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadRecordFragment extends BaseFragment<BasePresenter> {

    /**
     * Null arguments leave the fragment without any, so initData keeps the user id unset.
     */
    public static UploadRecordFragment newInstance(@Nullable Bundle args) {
        UploadRecordFragment fragment = new UploadRecordFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Set from the userPhoneId argument; it stays null when the fragment has no arguments and is
     * empty when the key is missing.
     */
    private String mUserPhoneId;

    private UploadRecordAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private StatusViewLayout mStatusLayout;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_upload_record;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.bp_rv_upload_record_list);
        mStatusLayout = findViewById(R.id.bp_layout_upload_record_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mAdapter = new UploadRecordAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            mUserPhoneId = args.getString("userPhoneId", "");
        }
    }

    @Override
    protected void initListener() {
        // The observer fires on every kind of adapter change, so full loads and single deletions
        // both re-check whether to show the empty layout.
        RecyclerAdapterUtil.registerEveryChangeObserver(mAdapter, observer -> showEmptyLayout(mAdapter.getItemCount() == 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes the list reflect the manager's current records whenever
        // the page returns to the front.
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        WorkUtil.io(UploadRecordFragment.this, () -> {
            // Runs off the main thread; the deduplicated result is handed to the exec callback,
            // which replaces the adapter's whole list.
            List<UploadRecordItem> installedRecordList = FileUploadManager.getInstance().getInstalledRecordList(mUserPhoneId);
            // 按包名去重，保留插入顺序
            Map<String, UploadRecordItem> tmp = new LinkedHashMap<>();
            for (UploadRecordItem uploadRecordItem : installedRecordList) {
                // A later record with the same package name replaces the earlier value but keeps
                // the earlier position, so records A1, B, A2 become A2, B.
                tmp.put(uploadRecordItem.pkgName, uploadRecordItem);
            }
            return new ArrayList<>(tmp.values());
        }).exec(installedRecordList -> {
            mAdapter.setDataList(installedRecordList);
        });
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_install_record";
    }

    @Nullable
    @Override
    public StatusViewLayout getStatusViewLayout() {
        return mStatusLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static class UploadRecordAdapter extends BaseEasyAdapter<UploadRecordItem> {

        @Override
        public int getItemResId(int position) {
            return R.layout.bp_item_upload_record;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, UploadRecordItem itemData, int position) {
            // Only APK records get a title and icon here. They use the installed package's label
            // and icon when the package is found, and otherwise the default app icon and the raw
            // package name.
            if (FileMimeType.APK.name().equals(itemData.fileMimeType)) {
                Context context = holder.itemView.getContext();
                PackageInfo pkgInfo = SystemUtils.getPackageInfo(context, itemData.pkgName);
                if (pkgInfo == null) {
                    holder.setImageResource(R.id.bp_iv_record_item_icon, android.R.drawable.sym_def_app_icon);
                    holder.setText(R.id.bp_tv_record_item_title, itemData.pkgName);
                } else {
                    holder.setText(R.id.bp_tv_record_item_title, pkgInfo.applicationInfo.loadLabel(context.getPackageManager()));
                    holder.setImageDrawable(R.id.bp_iv_record_item_icon, pkgInfo.applicationInfo.loadIcon(context.getPackageManager()));
                }
            }
            // Every row shows the same already-installed subtitle, whatever its type.
            holder.setText(R.id.bp_tv_record_item_subtitle, R.string.bp_ui_already_install);

            holder.setOnClickListener(R.id.bp_mv_record_item_delete, v -> {
                // The record is removed under the row's own user id, not the fragment's. The row
                // leaves the list even when removal fails, and only the toast tells the two cases
                // apart.
                boolean success = FileUploadManager.getInstance().removeUploadRecord(itemData.userPhoneId, itemData);
                ToastUtils.show(success ? R.string.bp_ui_delete_success : R.string.bp_ui_delete_fail);
                remove(itemData);
            });
        }
    }
}
