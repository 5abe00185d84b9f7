/*
 * Lists files with a check mark per row and keeps mSelectedNumber alongside each FileBean's select
 * flag. A tap on a row toggles it, but an addition is refused with a toast when FileUploadManager
 * reports the limit would be passed. The listener is told in both cases. getSelectList and
 * computeSelectCount rebuild the count from the flags, and selectAll sets flags and count
 * together.
 */
package com.sq.cloudui.ui.filesync.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.base.BaseViewHolder;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.filesync.bean.FileBean;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;

import java.util.ArrayList;
import java.util.List;

public class FileListChooseAdapter extends BaseSelectAdapter<FileBean> {
    /**
     * Changed by one per accepted click and set outright by selectAll and the two counting
     * methods.
     */
    private int mSelectedNumber;


    public FileListChooseAdapter(Context context) {
        super(context);
    }


    @Override
    public void onBindData(BaseViewHolder holder, final FileBean item, final int position, final int itemViewType) {
        View layout = holder.getView(R.id.layout_file_upload_item);
        final TextView tvFileCheck = holder.getView(R.id.tvFileCheck);
        ImageView ivFilePic = holder.getView(R.id.ivFilePic);
        TextView tvFileName = holder.getView(R.id.tvFileName);
        TextView tvFileTime = holder.getView(R.id.tvFileTime);

        tvFileName.setText(item.getName());
        tvFileTime.setText(TimeUtils.millis2String(item.getFileMills(), "yyyy/MM/dd HH:mm"));
        tvFileCheck.setSelected(item.isSelect());

        layout.setOnClickListener((v) -> {
            final boolean newSelect;
            // The current state is read from the check view, which was set from item.isSelect()
            // when the row was bound.
            if (!tvFileCheck.isSelected()) {
                newSelect = true;
                // Passes the count the list would have after this addition, for example 6 when 5
                // are selected; if refused, neither view nor item changes, yet the listener still
                // gets select true with the unchanged count.
                if(FileUploadManager.getInstance().isTipClickIfGreaterThanMax() && FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(mSelectedNumber + 1)) {
                    ToastUtils.show(FileUploadManager.getInstance().getMaxLimitTipText(v.getContext()));
                    performSelect(item, position, mSelectedNumber, newSelect);
                    return;
                }else{
                    mSelectedNumber++;
                }
            } else {
                mSelectedNumber--;
                newSelect = false;
            }
            tvFileCheck.setSelected(newSelect);
            item.setSelect(newSelect);
            performSelect(item, position, mSelectedNumber, newSelect);
        });
    }

    @Override
    public int getItemType(int position) {
        return R.layout.bp_item_file_choose;
    }

    /**
     * Collects selected items in list order and, as a side effect, resets mSelectedNumber to how
     * many were found; an empty list means none are selected.
     */
    public List<FileBean> getSelectList(){
        List<FileBean> list = new ArrayList<>();
        int nu = 0;
        for(FileBean item : mDatas){
            if(item.isSelect()){
                nu ++;
                list.add(item);
            }
        }

        mSelectedNumber = nu;

        return list;
    }

    public int computeSelectCount(){
        int nu = 0;
        for(FileBean item : mDatas){
            if(item.isSelect()){
                nu ++;
            }
        }

        mSelectedNumber = nu;

        return nu;
    }

    /**
     * Every flag and the count are set in one pass, then all rows are redrawn so the check marks
     * match.
     */
    public void selectAll(boolean select){
        for(FileBean item : mDatas){
            item.setSelect(select);
        }
        if(select){
            mSelectedNumber = mDatas.size();
        }else{
            mSelectedNumber = 0;
        }
        notifyItemRangeChanged(0, mDatas.size());
    }
}
