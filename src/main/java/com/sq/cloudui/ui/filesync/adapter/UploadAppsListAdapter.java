/*
 * Shows installed apps with label, icon and a check mark, and keeps mSelectedNumber beside each
 * AppsBean's isSelected flag. The count is rebuilt from the flags when data arrives through the
 * list constructor or setData, moves by one per click, and is set outright by selectAllItem. A
 * click that would pass FileUploadManager's limit shows a toast and leaves the item unselected;
 * after every click the item click listener gets the whole list and the current count.
 */
package com.sq.cloudui.ui.filesync.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.bean.AppsBean;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;

import java.util.ArrayList;
import java.util.List;

public class UploadAppsListAdapter extends BaseRecyclerViewAdapter<AppsBean> {
    private static final String TAG = "UploadAppsListAdapter";
    private int mSelectedNumber = 0;

    @Override
    public int getItemType(int position) {
        return R.layout.bp_item_apps;
    }

    public UploadAppsListAdapter(Context context) {
        super(context);
    }

    public UploadAppsListAdapter(Context context, List<AppsBean> data) {
        super(context, data);
        statSelectItemCount();
    }

    /**
     * Every entry is dereferenced, so the list must hold no null items when this runs.
     */
    private void statSelectItemCount() {
        int nu = 0;
        for (AppsBean item : mDatas) {
            if (item.isSelected) nu++;
        }
        mSelectedNumber = nu;
    }

    public List<AppsBean> getSelectedApps() {
        // Relies on the cached count: when it is zero the result is null rather than an empty
        // list, so callers must handle null.
        if (mSelectedNumber == 0) return null;

        List<AppsBean> list = new ArrayList<>();
        for (AppsBean item : mDatas) {
            if (item != null && item.isSelected) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * No range check, so an out-of-range position throws from the list.
     */
    public AppsBean getItem(int pos) {
        return mDatas.get(pos);
    }

    @Override
    public void setData(List<AppsBean> datas) {
        super.setData(datas);
        statSelectItemCount();
    }

    @Override
    public void onBindData(BaseViewHolder holder, AppsBean item, final int position, final int itemViewType) {
        PackageInfo packageInfo = item.packageInfo;
        Log.d(TAG, "onBindData position = " + position + ", packageName " + packageInfo.packageName + ", " + packageInfo.toString());

        final TextView tvApkName = holder.getView(R.id.bp_item_apps_name);
        final TextView tvChoseApk = holder.getView(R.id.bp_item_apps_chose);
        final ImageView ivApkLogo = holder.getView(R.id.bp_item_apps_ic);

        // Label and icon are fetched from the package manager on every bind; nothing is cached.
        String appName = packageInfo.applicationInfo
                .loadLabel(holder.getItemView().getContext()
                        .getPackageManager()).toString();

        tvApkName.setText(appName);
        ivApkLogo.setImageDrawable(packageInfo.applicationInfo.loadIcon(ivApkLogo.getContext().getPackageManager()));
        tvChoseApk.setSelected(item.isSelected);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is based on the item's flag, not on the view state.
                boolean newSelect = !item.isSelected;
                Log.i(TAG, " clicked newSelected " + newSelect);

                if(newSelect){
                    // Tests the count after adding, for example 4 when 3 are selected; if refused,
                    // flag and view stay as they were but the listener still receives the
                    // unchanged count.
                    if(FileUploadManager.getInstance().isTipClickIfGreaterThanMax() && FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(mSelectedNumber + 1)) {
                        ToastUtils.show(FileUploadManager.getInstance().getMaxLimitTipText(mContext));
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(mDatas, mSelectedNumber);
                        }
                        return;
                    }else{
                        mSelectedNumber++;
                    }
                }else{
                    // The guard keeps the count from dropping below zero.
                    if(mSelectedNumber > 0) {
                        mSelectedNumber--;
                    }
                }

                tvChoseApk.setSelected(newSelect);
                item.isSelected = newSelect;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mDatas, mSelectedNumber);
                }
            }
        };

        // Only the check mark and the icon toggle selection; the name text has no listener.
        tvChoseApk.setOnClickListener(listener);
        ivApkLogo.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void selectAllItem(boolean select) {
        for (AppsBean item : mDatas) {
            item.isSelected = select;
        }
        if (select) {
            mSelectedNumber = getItemCount();
        } else {
            mSelectedNumber = 0;
        }
        notifyItemRangeChanged(0, mDatas.size());
    }
}
