/*
 * Lets the user pick files through the system picker and choose which of them to upload. Until a
 * pick result arrives the prompt panel is shown; tapping it only asks the host, through
 * onOpenSystemFileChooser, to open the picker. The host passes the picker's result Intent to
 * onFileSelectResult, which builds FileBean entries, swaps the prompt for a three-column grid and
 * preselects as many files as FileUploadManager allows. Item taps and the select-all toggle keep
 * the submit button's enabled state, the count label and the toggle in step. Submit hands the
 * adapter's selected list to onSubmit.
 */
package com.sq.cloudui.ui.filesync.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.filesync.adapter.FileListChooseAdapter;
import com.sq.cloudui.ui.filesync.bean.FileBean;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;

import java.util.ArrayList;
import java.util.List;

public class FileUploadChooserWidget extends BaseWidgetView {
    private static final String TAG = "FileUploadChooserWidget";
    private View mLayoutFileChooseWrap;
    private TextView mTvSelectFileUpload;
    private RecyclerView mRvFileChooseList;
    private View mLayoutFileListWrap;
    private TextView mTvFileChooseCount;
    private View mTvBtnUploadFile;
    private View mTvChooseAll;
    private FileListChooseAdapter mFileListAdapter;
    private OnWidgetCallBack mOnWidgetCallBack;

    public FileUploadChooserWidget(@NonNull Context context) {
        super(context);
    }

    public FileUploadChooserWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileUploadChooserWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FileUploadChooserWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The submit button is enabled only for a count above zero; zero or a negative count disables
     * it. The count is turned into a string and formatted into bp_ui_already_chose_num.
     */
    private void refreshBottomSelectUploadUI(int selectAnyFile) {
        if (selectAnyFile > 0) {
            if (!mTvBtnUploadFile.isEnabled()) {
                mTvBtnUploadFile.setEnabled(true);
            }
        } else {
            mTvBtnUploadFile.setEnabled(false);
        }
        mTvFileChooseCount.setText(String.format(getResources().getString(R.string.bp_ui_already_chose_num), "" + selectAnyFile));
    }

    @Override
    protected void findViews(View rootView) {
        mLayoutFileChooseWrap = findViewById(R.id.layoutFileChooseWrap);
        mTvSelectFileUpload = findViewById(R.id.tvSelectFileUpload);
        mRvFileChooseList = findViewById(R.id.rv_file_choose_list);
        mLayoutFileListWrap = findViewById(R.id.layoutFileListWrap);
        mTvFileChooseCount = findViewById(R.id.bp_upload_file_already_chose_num);
        mTvBtnUploadFile = findViewById(R.id.bp_tv_btn_upload_file);
        mTvChooseAll = findViewById(R.id.tv_bp_choose_all);

        // The adapter is created here, so the listeners below, onFileSelectResult and
        // selectAllRefreshUi all depend on findViews having run.
        mFileListAdapter = new FileListChooseAdapter(getContext());
        mRvFileChooseList.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        mRvFileChooseList.setAdapter(mFileListAdapter);

        mTvSelectFileUpload.setOnClickListener(v -> {
            if (mOnWidgetCallBack != null) {
                mOnWidgetCallBack.onOpenSystemFileChooser();
            }
        });

        //---------item select listener
        mFileListAdapter.setOnItemSelectListener((bean, position, selectCount, select) -> {
            refreshBottomSelectUploadUI(selectCount);
            if (selectCount > 0 && selectCount == mFileListAdapter.getItemCount()) {
                mTvChooseAll.setSelected(true);
            } else {
                mTvChooseAll.setSelected(false);
            }
        });

        //---------提交按钮点击
        mTvBtnUploadFile.setOnClickListener(v -> {
            if (mOnWidgetCallBack != null) {
                mOnWidgetCallBack.onSubmit(mFileListAdapter.getSelectList());
            }
        });

        //----------全选或取消全选
        mTvChooseAll.setOnClickListener(v -> {
            selectAllRefreshUi(!v.isSelected());
        });
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.bp_widget_upload_file_chooser;
    }

    /**
     * Turns the picker's result Intent into the grid's data. A null Intent shows a toast and
     * returns, leaving the panels and list as they were.
     */
    public void onFileSelectResult(Intent data) {
        if (data == null) {
            Toast.makeText(getContext(), R.string.bp_toast_not_select_file, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = data.getDataString();
        ClipData clipData = data.getClipData();

        // ClipData (a multi-pick) takes priority, and the data string is used only when there is
        // no ClipData. For example, a ClipData of 3 items gives 3 Uris, while a single pick
        // without ClipData gives one Uri parsed from the data string.
        Uri[] multipleFileUri = null;
        if (clipData != null) {
            multipleFileUri = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri fileUri = clipData.getItemAt(i).getUri();
                multipleFileUri[i] = fileUri;
            }
        }

        if (multipleFileUri == null && path != null) {
            multipleFileUri = new Uri[]{Uri.parse(path)};
        }

        // 结果中既无单个文件也无多个文件
        if (multipleFileUri == null) {
            Toast.makeText(getContext(), R.string.bp_toast_not_select_file, Toast.LENGTH_SHORT).show();
            return;
        }

        List<FileBean> fileBeanList = new ArrayList<>();
        for (int i = 0; i < multipleFileUri.length; i++) {
            Uri file = multipleFileUri[i];
            // Null Uris are skipped, so the list can be shorter than the array.
            if (file == null) {
                continue;
            }
            // The name and modification time are filled in only when fromSingleUri returns a
            // DocumentFile; otherwise the bean carries just its Uri.
            DocumentFile documentFile = DocumentFile.fromSingleUri(getContext(), file);
            FileBean fileBean = new FileBean(file);
            if (documentFile != null) {
                fileBean.setName(documentFile.getName());
                fileBean.setFileMills(documentFile.lastModified());
            }
            fileBeanList.add(fileBean);
            Log.i(TAG, "file:" + file);
        }

        // If no usable Uri remains, the prompt panel comes back; setData is still called with the
        // empty list.
        if (!fileBeanList.isEmpty()) {
            mLayoutFileListWrap.setVisibility(VISIBLE);
            mLayoutFileChooseWrap.setVisibility(GONE);
        } else {
            mLayoutFileListWrap.setVisibility(GONE);
            mLayoutFileChooseWrap.setVisibility(VISIBLE);
        }
        mFileListAdapter.setData(fileBeanList);

        //------------- 加入本次选择的文件后，总数是否已超出限制
        boolean isGreaterThanCount = FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(fileBeanList.size());
        if (isGreaterThanCount) {
            String tipText = FileUploadManager.getInstance().getMaxLimitTipText(getContext());
            ToastUtils.show(tipText);
            int canUploadCount = FileUploadManager.getInstance().getCanUploadCount();
            if (canUploadCount >= fileBeanList.size()) {
                selectAllRefreshUi(true);
            } else {
                for (int i = 0; i < canUploadCount; i++) {
                    if (i < fileBeanList.size()) {
                        fileBeanList.get(i).setSelect(true);
                    }
                }
            }
            // setSelect writes to the beans directly, so the adapter is asked to recount its
            // selection.
            mFileListAdapter.computeSelectCount();
            refreshBottomSelectUploadUI(canUploadCount);
        } else {
            selectAllRefreshUi(true);
        }
    }

    //-----------全选按钮事件
    public void selectAllRefreshUi(boolean select) {
        mTvChooseAll.setSelected(select);
        mFileListAdapter.selectAll(select);
        if (select) {
            refreshBottomSelectUploadUI(mFileListAdapter.getItemCount());
        } else {
            refreshBottomSelectUploadUI(0);
        }
    }


    /**
     * Only one callback is kept, and a later call replaces it. Null is accepted because every use
     * checks for it.
     */
    public void setOnWidgetCallBack(OnWidgetCallBack callBack) {
        mOnWidgetCallBack = callBack;
    }

    /**
     * Host callbacks. The host opens the picker in onOpenSystemFileChooser and must route the
     * result back to onFileSelectResult for the grid to fill.
     */
    public interface OnWidgetCallBack {
        /**
         * 用于提交选择的文件
         *
         * @param fileList
         */
        void onSubmit(List<FileBean> fileList);

        /**
         * 打开系统文件选择器
         */
        void onOpenSystemFileChooser();
    }


}
