/*
 * Shows a three-column grid of image files found on external storage, lets the user pick some, and
 * uploads each picked file to the cloud phone named by the "userPhoneId" argument. Loading is
 * gated: onResume and setUserVisibleHint both call checkPermission, which requests read access
 * once per instance and, when it is granted, scans a fixed set of public folders through
 * ImageBeanListLoader into the adapter. Selection changes flow from the adapter's click handler
 * through its select listener to refreshSelectUI, which keeps the upload button, the chosen-count
 * label and the select-all mark in step. Uploading starts one SDK upload per picked file and then
 * opens UploadListFragment.
 */
package com.sq.cloudui.ui.filesync;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cloud.permission.PermissionManager;
import com.cloud.permission.listener.OnPermissionResultXListener;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.widget.EveryChangeAdapterObserver;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.filesync.adapter.BaseSelectAdapter;
import com.sq.cloudui.ui.filesync.bean.FileBean;
import com.sq.cloudui.ui.filesync.contract.FileSelectContract;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;
import com.sq.cloudui.ui.filesync.util.ImageBeanListLoader;
import com.sq.cloudui.wiget.StatusViewLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片
 */
public class PictureUploadFragment extends BaseFragment<BasePresenter> implements FileSelectContract.View {

    private ViewGroup mLayoutImageChooseWrap;
    private TextView mTvSelectFileUpload, mTvChooseAll, mUploadFileAlreadyChoseNum, mTvBtnUploadFile;
    private StatusViewLayout mStatusViewLayout;
    private RecyclerView mRvImageChooseList;
    private ImageChooseAdapter mAdapter;
    /**
     * Read from the "userPhoneId" argument in initView and passed to every upload call; it stays
     * null when the fragment was created without arguments.
     */
    private String mUserPhoneId;
    private ViewGroup mLayoutFileListWrap;
    /**
     * Set as soon as the permission request is issued, so later resumes or visibility changes do
     * not request again; nothing in this class resets it, so a denied request is not repeated by
     * the same instance.
     */
    private boolean mHasInitData = false;
    /**
     * Holds the last folder dialog so onDestroyView can dismiss it; it stays null while the
     * choose-folder option is off.
     */
    private Dialog mSaveDirDialog;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_upload_picture;
    }

    /**
     * Acts only when the fragment is attached, visible to the user and not yet initialised. Both
     * onResume and setUserVisibleHint call it because either of these conditions may be the last
     * to become true. The flag is set right after the request and not in a callback, so a second
     * trigger before the result arrives does not request twice.
     */
    private void checkPermission() {
        if (!mHasInitData && getUserVisibleHint() && isAdded()) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.requestPermissionsWithListener(getContext(), true, new OnPermissionResultXListener() {
                @Override
                public void onPermissionRequestSuccess(String... permissions) {
                    initImageListData(); //读写权限申请通过后，再初始化图片列表
                }

                @Override
                public void onPermissionRequestFailed(String... permissions) {
                    Toast.makeText(getContext(), R.string.bp_toast_permission_denial_can_not_get_picture_list, Toast.LENGTH_SHORT).show();
                    // On denial the grid stays empty, so the empty-status view is shown in its
                    // place.
                    showEmptyLayout(true);
                }

                @Override
                public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {

                }
            }, getPermissionStrings());
            mHasInitData = true;
        }
    }

    /**
     * Picks one permission by platform level: READ_MEDIA_IMAGES from Android 13,
     * MANAGE_EXTERNAL_STORAGE on Android 11 and 12, and READ_EXTERNAL_STORAGE below that. The
     * returned array always holds exactly one entry.
     */
    private String[] getPermissionStrings() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Returns without scanning when initView has not built the adapter yet or the adapter already
     * holds images, so repeat calls keep the current list and its selections.
     */
    private void initImageListData() {
        if (mAdapter == null) return;
        if (mAdapter.getListData() != null && !mAdapter.getListData().isEmpty()) return;

        // The storage root is added with both extra flags false, unlike the public folders after
        // it, which use the one-argument form.
        ImageBeanListLoader loader = new ImageBeanListLoader()
                .add(Environment.getExternalStorageDirectory(), false, false)//扫描/sdcard根目录
                .add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))
                .add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
                .add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS))
                .add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                .add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES))
                .add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android10(Q)之上才有Screenshots目录
            loader.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_SCREENSHOTS));
        }

        // The loading view stays up until the loader's callback delivers the items; setData then
        // also recounts the beans that arrive already selected.
        showLoadingView();
        loader.loadAsync(this, items -> {
            mAdapter.setData(items);
            hideLoadingView();
        });
    }

    /**
     * A null bundle leaves the fragment without arguments, so mUserPhoneId stays null.
     */
    public static PictureUploadFragment newInstance(Bundle bundle) {
        PictureUploadFragment fragment = new PictureUploadFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected void initData() {
    }

    /**
     * Enables the upload button only when at least one image is chosen, and fills the count format
     * with the number as text, for example 3 becomes "3".
     */
    private void refreshBottomSelectUploadUI(int selectCount) {
        if (selectCount > 0) {
            if (!mTvBtnUploadFile.isEnabled()) {
                mTvBtnUploadFile.setEnabled(true);
            }
        } else {
            mTvBtnUploadFile.setEnabled(false);
        }
        mUploadFileAlreadyChoseNum.setText(String.format(getResources().getString(R.string.bp_ui_already_chose_num), selectCount + ""));
    }

    /**
     * The select-all mark is set only when every item in the grid is chosen; on an empty grid the
     * check that the count is above zero keeps it unselected even though 0 equals 0.
     */
    private void refreshSelectUI(int selectCount) {
        refreshBottomSelectUploadUI(selectCount);
        if (selectCount > 0 && selectCount == mAdapter.getItemCount()) {
            mTvChooseAll.setSelected(true);
        } else {
            mTvChooseAll.setSelected(false);
        }
    }

    /**
     * Relies on initView having created mAdapter and the button views first.
     */
    @Override
    protected void initListener() {
        mAdapter.setOnItemSelectListener((bean, position, selectCount, isSelect) -> refreshSelectUI(selectCount));
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                if (mAdapter.getItemCount() == 0) {
                    showEmptyLayout(true);
                } else {
                    showEmptyLayout(false);
                }
            }
        });
        // When the CMS option for choosing a folder is off, images go straight to
        // /sdcard/Pictures/. Otherwise a dialog opens at /sdcard/ with Pictures/ preset, and the
        // path it hands to its callback becomes the target.
        mTvBtnUploadFile.setOnClickListener(v -> {
            if (!CmsManager.getInstance().isEnableFileSyncSelectDir()) {
                uploadImageAction("/sdcard/Pictures/");
                return;
            }
            mSaveDirDialog = UploadDialogUtils.show(getContext(), "/sdcard/", "Pictures/", (path) -> {
                uploadImageAction(path);
            });
        });
    }

    /**
     * Refuses the whole batch when adding it would pass the upload manager's limit, so no part of
     * it is uploaded. Otherwise it skips beans with a null path and starts one image upload for
     * each of the rest.
     */
    private void uploadImageAction(String targetDir) {
        List<FileBean> selectListData = mAdapter.getSelectList();
        if (FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(selectListData.size())) {
            ToastUtils.show(FileUploadManager.getInstance().getMaxLimitTipText(getContext()));
            return;
        }
        for (int i = 0; i < selectListData.size(); i++) {
            FileBean fileBean = selectListData.get(i);
            String uploadPath = fileBean.getFilePath();
            if (uploadPath == null) {
                continue;
            }
            if (!fileBean.isSelect()) {
                continue;
            }
            Log.i(TAG, "upload file:" + uploadPath + "   targetDir:" + targetDir);
            CloudSdkEngine.getInstance().uploadFileToTelriBex(mUserPhoneId, uploadPath, targetDir, FileMimeType.IMAGE, new PictureUploadListener(fileBean));
        }
        // The upload list opens with the same arguments even when every selected file was skipped.
        addNewFragment(this, UploadListFragment.newInstance(getArguments()));
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) mUserPhoneId = bundle.getString("userPhoneId");
        // A colour value of 0 is fully transparent ARGB.
        mRootView.setBackgroundColor(0);
        mLayoutImageChooseWrap = mRootView.findViewById(R.id.bp_layoutImageChooseWrap);
        mTvSelectFileUpload = mRootView.findViewById(R.id.bp_tvSelectFileUpload);
        mStatusViewLayout = mRootView.findViewById(R.id.bp_upload_picture_status_layout);
        mLayoutFileListWrap = mRootView.findViewById(R.id.bp_layoutFileListWrap);
        mTvChooseAll = mRootView.findViewById(R.id.bp_tv_choose_all);
        mRvImageChooseList = mRootView.findViewById(R.id.bp_rv_image_choose_list);
        mUploadFileAlreadyChoseNum = mRootView.findViewById(R.id.bp_bp_upload_file_already_chose_num);
        mTvBtnUploadFile = mRootView.findViewById(R.id.bp_tv_btn_upload_file);

        mRvImageChooseList.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        mAdapter = new ImageChooseAdapter(getContext());
        mRvImageChooseList.setAdapter(mAdapter);
        // Starts with the button disabled and the label at 0 before any images arrive.
        refreshBottomSelectUploadUI(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the folder dialog so it does not outlive the view it was shown from.
        if (mSaveDirDialog != null) {
            mSaveDirDialog.dismiss();
        }
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_upload_pic";
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkPermission();
    }

    /**
     * Ignored while detached. Otherwise it marks every bean and takes the count from the beans
     * themselves, not from the adapter's counter.
     */
    @Override
    public void selectAllRefreshUi(boolean isSelect) {
        if (!isAdded()) {
            return;
        }
        mAdapter.selectAll(isSelect);
        refreshSelectUI(mAdapter.getSelectList().size());
    }

    @Override
    public void showEmptyLayout(boolean show) {
        if (show) {
            mStatusViewLayout.showEmptyStatus();
        } else {
            mStatusViewLayout.hideStatusView();
        }
    }

    /**
     * Keeps the selection both on each FileBean and in a running counter; setData, selectAll and
     * item clicks each update the counter.
     */
    private static class ImageChooseAdapter extends BaseSelectAdapter<FileBean> {
        /**
         * Running count of selected beans, reported to the fragment's listener through
         * performSelect.
         */
        private int mSelectedNumber;

        public ImageChooseAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindData(BaseViewHolder holder, FileBean bean, int position, int type) {
            View itemLayout = holder.getView(R.id.bp_layout_image_upload_item);
            TextView tvImageCheck = holder.getView(R.id.bp_tvImageCheck);
            ImageView ivImagePic = holder.getView(R.id.bp_ivImagePic);
            // The check mark comes from the bean, so a recycled holder shows the state of the bean
            // it now binds.
            tvImageCheck.setSelected(bean.isSelect());

            Glide.with(mContext).load(new File(bean.getFilePath())).into(ivImagePic);
            itemLayout.setOnClickListener(v -> {
                // The new state is the opposite of what the check mark shows now.
                boolean selected = !tvImageCheck.isSelected();
                if (selected) {
                    // If the manager asks for a tip on overflow and one more image would pass the
                    // limit, the click shows the limit message and reports the unchanged count
                    // without selecting the item.
                    if (FileUploadManager.getInstance().isTipClickIfGreaterThanMax()) {
                        if (FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(mSelectedNumber + 1)) {
                            ToastUtils.show(FileUploadManager.getInstance().getMaxLimitTipText(mContext));
                            performSelect(bean, position, mSelectedNumber, selected);
                            return;
                        }
                    }
                    mSelectedNumber++;
                } else {
                    mSelectedNumber--;
                }
                tvImageCheck.setSelected(selected);
                bean.setSelect(selected);
                performSelect(bean, position, mSelectedNumber, selected);
            });
        }

        @Override
        public int getItemType(int position) {
            return R.layout.bp_item_image_choose;
        }

        /**
         * Recounts after the data is replaced so the counter matches the incoming beans.
         */
        @Override
        public void setData(List<FileBean> data) {
            super.setData(data);
            statSelectCount(data);
        }

        /**
         * Counts the beans whose select flag is set; an empty list gives 0.
         */
        private void statSelectCount(List<FileBean> data) {
            int selectNumber = 0;
            for (FileBean fileBean : data) {
                if (fileBean.isSelect()) {
                    selectNumber++;
                }
            }
            mSelectedNumber = selectNumber;
        }

        /**
         * Builds a new list of the selected beans in adapter order on each call.
         */
        public List<FileBean> getSelectList() {
            List<FileBean> selectTempList = new ArrayList<>();
            for (int i = 0; i < mDatas.size(); i++) {
                FileBean fileBean = mDatas.get(i);
                if (fileBean.isSelect()) {
                    selectTempList.add(fileBean);
                }
            }
            return selectTempList;
        }

        /**
         * Sets every bean and the counter in one pass, then redraws all rows so the check marks
         * follow. For example, 12 images with true give a count of 12.
         */
        public void selectAll(boolean selected) {
            for (FileBean fileBean : mDatas) {
                fileBean.setSelect(selected);
            }
            if (selected) {
                mSelectedNumber = mDatas.size();
            } else {
                mSelectedNumber = 0;
            }
            notifyItemRangeChanged(0, mDatas.size());
        }
    }

    /**
     * Logs the SDK's success response or error message for one upload and ignores progress
     * updates.
     */
    private static class PictureUploadListener implements IRequestListener {
        private FileBean mFileBean;

        public PictureUploadListener(FileBean fileBean) {
            mFileBean = fileBean;
        }

        @Override
        public void onSuccess(String response) {
            Log.d(TAG, "upload file success:" + response);
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "upload file error:" + message);
        }

        @Override
        public void onProgress(String requestId, float progress) {
        }
    }
}
