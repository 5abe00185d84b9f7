/*
 * Lists files under the external storage root, without the Android directory, in a vertical
 * multi-select list for upload. The host calls initDefault, which builds a FileBeanListLoader over
 * that root and requests the storage permission. Once the permission is granted, the loader's
 * first batch becomes the adapter's data. Each later scroll to the bottom appends the next batch
 * while the loader has more. An adapter observer switches the empty status on and off, item
 * selection updates the submit button and count label, and submit passes the selected list to the
 * callback.
 */
package com.sq.cloudui.ui.filesync.widget;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.permission.PermissionManager;
import com.cloud.permission.listener.OnPermissionResultXListener;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.widget.EveryChangeAdapterObserver;
import com.sq.cloudui.ui.filesync.adapter.FileListChooseAdapter;
import com.sq.cloudui.ui.filesync.bean.FileBean;
import com.sq.cloudui.ui.filesync.util.FileBeanListLoader;
import com.sq.cloudui.wiget.StatusViewLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class FileUploaderWidget extends BaseWidgetView {
    private static final String TAG = "FileUploaderWidget";
    private RecyclerView mRecyclerView;
    private TextView mBtnSubmit;
    private TextView mTvFileChooseCount;
    private StatusViewLayout mStatusLayout;
    private OnWidgetCallBack mOnWidgetCallBack;
    private FileBeanListLoader mFileBeanLoader;

    public FileUploaderWidget(@NonNull Context context) {
        super(context);
    }

    public FileUploaderWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileUploaderWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FileUploaderWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Assigned in findViews as an InnerFileListAdapter.
     */
    private FileListChooseAdapter mFileListAdapter;

    /**
     * Requires findViews to have assigned every view and the adapter first; it runs at the end of
     * findViews.
     */
    private void initListeners() {
        mBtnSubmit.setOnClickListener(v -> {
            if (mOnWidgetCallBack != null) {
                mOnWidgetCallBack.onSubmit(mFileListAdapter.getSelectList());
            }
        });

        // Each change the adapter reports is checked against the item count: zero shows the empty
        // status, anything else hides it.
        mFileListAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                if (mFileListAdapter.getItemCount() == 0) {
                    mStatusLayout.showEmptyStatus();
                } else {
                    mStatusLayout.hideStatusView();
                }
            }
        });

        mFileListAdapter.setOnItemSelectListener((bean, position, selectCount, select) -> {
            refreshBottomSelectUploadUI(selectCount);
        });

        // Does nothing until initDefault has created the loader. Each onScrolled callback that
        // finds the list at the bottom appends one more batch while hasNext is true.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isSlideToBottom(recyclerView)) {
                    if (mFileBeanLoader == null) {
                        return;
                    }
                    if (mFileBeanLoader.hasNext()) {
                        List<FileBean> nextFileList = mFileBeanLoader.loadNext();
                        mFileListAdapter.addDatasToEnd(nextFileList);
                    } else {
                        Log.d(TAG, "no more data");
                    }
                }
            }
        });
    }

    /**
     * True when extent plus offset reaches the range. For example, extent 1000 + offset 2000 >=
     * range 3000 is true. Content shorter than the view (offset 0, extent equal to range) also
     * counts as the bottom. A null view gives false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange()) return true;
        return false;
    }

    /**
     * The submit button is enabled only for a count above zero; the count is formatted as a string
     * into bp_ui_already_chose_num.
     */
    private void refreshBottomSelectUploadUI(int selectAnyFile) {
        if (selectAnyFile > 0) {
            if (!mBtnSubmit.isEnabled()) {
                mBtnSubmit.setEnabled(true);
            }
        } else {
            mBtnSubmit.setEnabled(false);
        }
        mTvFileChooseCount.setText(String.format(getResources().getString(R.string.bp_ui_already_chose_num), "" + selectAnyFile));
    }

    @Override
    protected void findViews(View rootView) {
        mRecyclerView = findViewById(R.id.bp_file_upload_rv_file_choose_list);
        mBtnSubmit = findViewById(R.id.bp_tv_btn_upload_file);
        mTvFileChooseCount = findViewById(R.id.bp_upload_file_already_chose_num);
        mStatusLayout = findViewById(R.id.bp_file_upload_status_layout);

        // The adapter is attached and the bottom bar reset to 0, which disables submit, before any
        // listener is registered.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mFileListAdapter = new InnerFileListAdapter(getContext());
        mRecyclerView.setAdapter(mFileListAdapter);
        refreshBottomSelectUploadUI(0);
        initListeners();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_widget_upload_file;
    }

    /**
     * Must be called by the host after construction; until it runs the list stays empty and
     * scrolling loads nothing.
     */
    public void initDefault() {
        File sdDir = Environment.getExternalStorageDirectory();
        File sdAndroidDir = new File(sdDir, "Android");
        String sdAndroidDirAbs = sdAndroidDir.getAbsolutePath();
        mFileBeanLoader = new FileBeanListLoader(sdDir, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Entries without a parent are rejected, as are the Android directory and
                // everything beneath it. Matching on the path plus a separator keeps siblings such
                // as /sdcard/AndroidFiles visible, since they start with /sdcard/Android but not
                // with /sdcard/Android/.
                if (pathname.getParentFile() == null) {
                    return false;
                }
                String abs = pathname.getAbsolutePath();
                if (abs.equals(sdAndroidDirAbs) || abs.startsWith(sdAndroidDirAbs + File.separator)) {
                    return false;
                }
                return true;//其他文件目录都显示
            }
        }, 50, false);

        // On success the loader's first batch replaces the adapter data. On failure a toast is
        // shown and the empty status is displayed. The completion callback does nothing.
        OnPermissionResultXListener permissionResultListener = new OnPermissionResultXListener() {
            @Override
            public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {
            }

            @Override
            public void onPermissionRequestFailed(String... refusePermissions) {
                ToastUtils.show(R.string.bp_toast_storage_permission_reject_get_file_list_tip);
                mStatusLayout.showEmptyStatus();
            }

            @Override
            public void onPermissionRequestSuccess(String... grantPermissions) {
                List<FileBean> nextFileList = mFileBeanLoader.loadNext();
                mFileListAdapter.setData(nextFileList);
            }
        };

        // API level 30 and above asks for MANAGE_EXTERNAL_STORAGE; earlier levels ask for
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 30) {
            PermissionManager.getInstance().requestPermissionsSequentially(getContext(), permissionResultListener,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        } else {
            PermissionManager.getInstance().requestPermissionsSequentially(getContext(), permissionResultListener,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public void setOnWidgetCallBack(OnWidgetCallBack onWidgetCallBack) {
        this.mOnWidgetCallBack = onWidgetCallBack;
    }

    public interface OnWidgetCallBack {
        /**
         * 提交选择的文件
         *
         * @param fileList
         */
        void onSubmit(List<FileBean> fileList);
    }


    /**
     * Overrides getItemType to return the same layout resource for every position, so rows in this
     * list use bp_item_file_uploader_widget.
     */
    private static class InnerFileListAdapter extends FileListChooseAdapter {

        public InnerFileListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemType(int position) {
            return R.layout.bp_item_file_uploader_widget;
        }
    }

}
