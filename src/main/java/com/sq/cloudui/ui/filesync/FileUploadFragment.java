/*
 * Lets the user pick files, from the system document picker or an in-page list, and uploads the
 * selected ones to the cloud phone named by the userPhoneId argument. Both widgets report their
 * choice through onSubmit into submitFileUpload, which fixes a target directory, preset or from a
 * dialog; uploadFileAction then resolves each selected file to a local path and starts one SDK
 * upload per file. Picker results return through onActivityResult to the chooser widget. The
 * uploader widget's default content loads once, the first time the page is both visible and added.
 */
package com.sq.cloudui.ui.filesync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.filesync.bean.FileBean;
import com.sq.cloudui.ui.filesync.contract.FileSelectContract;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;
import com.sq.cloudui.ui.filesync.util.FileUriUtils;
import com.sq.cloudui.ui.filesync.widget.FileUploadChooserWidget;
import com.sq.cloudui.ui.filesync.widget.FileUploaderWidget;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadFragment extends BaseFragment<BasePresenter> implements FileSelectContract.View {
    /**
     * Ties the picker result in onActivityResult to the request made in openSystemFileChooser.
     */
    private final static int REQUEST_CODE_FOR_FILE = 10010;

    private String mUserPhoneId;

    private Dialog mSaveDirDialog;

    private FileUploadChooserWidget mFileUploadChooserWidget;
    private FileUploaderWidget mFileUploaderWidget;

    /**
     * Set once initLoadData has run, so later resumes and visibility changes skip it.
     */
    private boolean mHasInitData;

    @Override
    protected String getDataAnalysisPageName() {
        return "page_upload_file";
    }

    private void initLoadData() {
        // Called from both onResume and setUserVisibleHint because either can come last; loading
        // waits until the pager marks this page visible and the fragment is attached.
        if (mHasInitData || !getUserVisibleHint() || !isAdded()) {
            return;
        }
        // in isVisibleToUser
        mFileUploaderWidget.initDefault();
        mHasInitData = true;
    }

    public static FileUploadFragment newInstance(Bundle extras) {
        FileUploadFragment fragment = new FileUploadFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        return fragment;
    }

    private void openSystemFileChooser() {
        Intent intentForSelect = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intentForSelect.addCategory(Intent.CATEGORY_OPENABLE);
        // Allows several documents of any MIME type in one pick.
        intentForSelect.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intentForSelect.setType("*/*");

        try {
            startActivityForResult(intentForSelect, REQUEST_CODE_FOR_FILE);
        } catch (Exception ex) {
            Toast.makeText(getContext(), R.string.bp_toast_can_no_open_file_browser_of_select, Toast.LENGTH_SHORT).show();
        }
    }

    private void submitFileUpload(List<FileBean> fileBeanList) {
        // When the CMS setting turns off directory choice, every upload goes to the device
        // Download folder; otherwise a dialog rooted at /sdcard/ with Download/ preset supplies
        // the path through its callback.
        if (!CmsManager.getInstance().isEnableFileSyncSelectDir()) {
            uploadFileAction(fileBeanList, "/sdcard/Download/");
            return;
        }
        // Kept so onDestroyView can dismiss it.
        mSaveDirDialog = UploadDialogUtils.show(getContext(), "/sdcard/", "Download/", filePath -> uploadFileAction(fileBeanList, filePath));
    }

    private void uploadFileAction(List<FileBean> fileBeanList, String selectfilePath) {
        // The limit check uses the size of the whole list, unselected beans included, and rejects
        // the batch with a toast before any upload starts.
        if (FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(fileBeanList.size())) {
            ToastUtils.show(FileUploadManager.getInstance().getMaxLimitTipText(getContext()));
            return;
        }
        for (int i = 0; i < fileBeanList.size(); i ++) {
            FileBean fileBean = fileBeanList.get(i);

            String filePath = fileBean.getFilePath();
            if (fileBean.isSelect()) {
                // file 路径不可用时, 由 Uri 转换得到
                filePath = fileBean.isFilePathAvailable() ? filePath : uriToFilePath(fileBean.getFileUri());
                // Writing the resolved path back means the bean handed to OnFileUploadListener
                // carries the path actually uploaded.
                fileBean.setFilePath(filePath);
                // An empty path, for instance from a null Uri, skips only this file; the rest of
                // the batch continues.
                if (TextUtils.isEmpty(filePath)) {
                    Log.d(TAG, "filePath is null, can't upload: " + fileBean.getFileUri());
                    continue;
                }
                Log.i(TAG, "upload file:" + filePath + "   targetDir:" + selectfilePath);
                // Each upload gets its own listener bound to its bean, with FILES as the MIME
                // category.
                CloudSdkEngine.getInstance().uploadFileToTelriBex(mUserPhoneId, filePath, selectfilePath, FileMimeType.FILES,
                        new OnFileUploadListener(fileBean));
            }
        }

        // The upload list opens after the loop even when no file was started.
        addNewFragment(this, UploadListFragment.newInstance(getArguments()));
    }

    private String uriToFilePath(Uri uri) {
        if (uri == null) {
            Log.w(TAG, "uriToFilePath: uri is null");
            return "";
        }

        // Passes the cache directory name FileUploadManager gives for this phone id, the same
        // cache onSuccess later asks it to clean.
        return FileUriUtils.getRealPathFromUriElseCopy(getContext(), uri, FileUploadManager.getInstance().getCacheDirName(mUserPhoneId));
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_upload_file;
    }

    @Override
    protected void initListener() {
        mFileUploadChooserWidget.setOnWidgetCallBack(new FileUploadChooserWidget.OnWidgetCallBack() {
            @Override
            public void onOpenSystemFileChooser() {
                openSystemFileChooser();
            }

            @Override
            public void onSubmit(List<FileBean> fileBeanList) {
                submitFileUpload(fileBeanList);
            }
        });

        mFileUploaderWidget.setOnWidgetCallBack(new FileUploaderWidget.OnWidgetCallBack() {
            @Override
            public void onSubmit(List<FileBean> fileBeanList) {
                submitFileUpload(fileBeanList);
            }
        });
    }

    @Override
    protected void initData() {
        BaseBundle extras = getArguments();
        if (extras != null) {
            // Without arguments mUserPhoneId stays null; with arguments but no key it becomes an
            // empty string.
            mUserPhoneId = extras.getString(FileSyncConst.Key.USER_PHONE_ID, "");
        }


    }

    @Override
    protected void initView() {
        mRootView.setBackgroundColor(Color.TRANSPARENT);
        mFileUploadChooserWidget = mRootView.findViewById(R.id.bp_file_upload_chooser_content);
        mFileUploaderWidget = mRootView.findViewById(R.id.bp_file_uploader_content);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * Handle the response from the Intent that we started for activity result
         * with our specific request code.
         */
        if (requestCode == REQUEST_CODE_FOR_FILE && resultCode == Activity.RESULT_OK) {
            // Only OK results for REQUEST_CODE_FOR_FILE get here; any Throwable from handling them
            // becomes a Bugly log and a toast rather than a crash.
            try {
                mFileUploadChooserWidget.onFileSelectResult(data);
            } catch (Throwable e) {
                BuglyLog.e(TAG, "file select result Error!!!", e);
                Toast.makeText(getContext(), R.string.bp_toast_can_not_get_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the directory dialog from outliving the view it was shown for.
        if (mSaveDirDialog != null) {
            mSaveDirDialog.dismiss();
        }
    }

    /**
     * Static, so it holds the bean but no reference to the fragment, which may already be gone
     * when the SDK calls back.
     */
    private static class OnFileUploadListener implements IRequestListener {

        private FileBean mFileBean;

        public OnFileUploadListener(FileBean fileBean) {
            mFileBean = fileBean;
        }

        @Override
        public void onProgress(String progressString, float progress) {

        }

        @Override
        public void onSuccess(String successMsg) {
            Log.d(TAG, "upload file success:" + successMsg);
            // The last success carries the finished upload; the cache copy of a picked document then goes.
            try {
                JSONObject model = new JSONObject(successMsg);
                // optString gives empty strings for missing fields, so a JSON reply lacking them
                // still reaches cleanCacheDirTempFiles.
                FileUploadManager.getInstance().cleanCacheDirTempFiles(model.optString("userPhoneId"),
                        model.optString("fileMimeType"), model.optString("filePath"));
            } catch (JSONException e) {
                Log.w(TAG, "upload result is not json: " + successMsg);
            }
        }

        @Override
        public void onError(String errorMsg) {
            Log.d(TAG, "upload file error:" + errorMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initLoadData();
    }

    @Override
    public void selectAllRefreshUi(boolean isSelectAll) {
        // Skipped until the fragment is added, since the chooser widget is only found in initView.
        if (!isAdded()) {
            return;
        }
        mFileUploadChooserWidget.selectAllRefreshUi(isSelectAll);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager calls this on page changes, giving initLoadData its second trigger.
        super.setUserVisibleHint(isVisibleToUser);
        initLoadData();
    }
}
