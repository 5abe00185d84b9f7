/*
 * Shows a user's uploads in progress as three cards, one each for APKs, images and all other
 * files. Each card is backed by its own adapter and hidden while that adapter is empty. initData
 * loads the current list once on a background thread and splits it by MIME type. After that, event
 * bus messages on the main thread add or update entries, and cancel results go out to all three
 * adapters. Every data path filters by the userPhoneId argument and ends in checkShowEmptyView,
 * which syncs card visibility and the empty status view.
 */
package com.sq.cloudui.ui.filesync;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevan.client.api.FileMimeType;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.telribex.eventbus.OnFileUploadingEvent;
import com.sq.cloudui.ui.filesync.adapter.UploadingFileAdapter;
import com.sq.cloudui.ui.filesync.bean.CancelUploadResultEvent;
import com.sq.cloudui.ui.filesync.bean.IUploading;
import com.sq.cloudui.ui.filesync.widget.FileSyncCardRecyclerView;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadingFragment extends BaseFragment<BasePresenter> {
    private SimpleTitleBar mTitleBar;
    private FileSyncCardRecyclerView mCardUploadingApk;
    private FileSyncCardRecyclerView mCardUploadingFile;
    private FileSyncCardRecyclerView mCardUploadingImage;
    private String mUserPhoneId;
    private StatusViewLayout mStatusLayout;

    /**
     * Null arguments leave the fragment without any, so the title bar is hidden and the user id
     * stays null, which makes every upload entry be ignored.
     */
    @Keep
    public static UploadingFragment newInstance(@Nullable Bundle args) {
        UploadingFragment fragment = new UploadingFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_uploading_state;
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        initTitleBar();
        mCardUploadingApk = mRootView.findViewById(R.id.bp_card_uploading_apk);
        mCardUploadingImage = mRootView.findViewById(R.id.bp_card_uploading_image);
        mCardUploadingFile = mRootView.findViewById(R.id.bp_card_uploading_file);
        mStatusLayout = mRootView.findViewById(R.id.bp_layout_upload_file_empty);

        // All cards start hidden and appear only once checkShowEmptyView finds data for them.
        mCardUploadingApk.setVisibility(View.GONE);
        mCardUploadingImage.setVisibility(View.GONE);
        mCardUploadingFile.setVisibility(View.GONE);

        // Three separate adapter instances, so each card keeps its own list and its own
        // visibility.
        mUploadingApkAdapter = new UploadingFileAdapter(getContext());
        mUploadingFileAdapter = new UploadingFileAdapter(getContext());
        mUploadingImageAdapter = new UploadingFileAdapter(getContext());

        mCardUploadingApk.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));


        mCardUploadingFile.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        mCardUploadingImage.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        mCardUploadingApk.getRecyclerView().setAdapter(mUploadingApkAdapter);
        mCardUploadingFile.getRecyclerView().setAdapter(mUploadingFileAdapter);
        mCardUploadingImage.getRecyclerView().setAdapter(mUploadingImageAdapter);
    }

    @Override
    protected void initData() {
        Context applicationContext = mRootView.getContext().getApplicationContext();
        Bundle args = getArguments();
        if (args != null) {
            // There is no default here, so a missing key leaves the id null and, like an empty id,
            // causes every loaded entry to be skipped.
            mUserPhoneId = args.getString("userPhoneId");
        }
        // The query runs through WorkUtil.single, and the result is handled in onMain, where the
        // adapters and views are touched.
        WorkUtil.<List<IUploading.FileState>>single(() -> CloudSdkEngine.getInstance().getUploadingFiles(applicationContext))
                .bindLife(this)
                .onMain(ret -> {
                    // A null result is treated as an empty list, so the loop and
                    // checkShowEmptyView still run and the cards stay hidden.
                    if (ret == null) {
                        ret = new ArrayList<>();
                    }
                    if (ret.isEmpty()) {
                        Log.i(TAG, "load uploadingFiles is Empty");
                    }
                    ArrayList<IUploading.FileState> apkStates = new ArrayList<>();
                    ArrayList<IUploading.FileState> fileStates = new ArrayList<>();
                    ArrayList<IUploading.FileState> imageStates = new ArrayList<>();
                    for (IUploading.FileState fileState : ret) {
                        // Checked for each entry, so with no user id nothing is added and every
                        // entry logs a warning.
                        if (TextUtils.isEmpty(mUserPhoneId)) {
                            Log.w(TAG, "curr userPhoneId is empty!");
                            continue;
                        }
                        if (!mUserPhoneId.equals(fileState.userPhoneId)) {
                            Log.i(TAG, "ignore add, diff userPhoneId, curr: " + mUserPhoneId + "  receive:" + fileState.userPhoneId);
                            continue;
                        }
                        // Anything that is neither APK nor IMAGE, including a null type, lands in
                        // the generic file card.
                        if (FileMimeType.APK.name().equals(fileState.fileMimeType)) {
                            apkStates.add(fileState);
                        } else if (FileMimeType.IMAGE.name().equals(fileState.fileMimeType)) {
                            imageStates.add(fileState);
                        } else {
                            fileStates.add(fileState);
                        }
                    }
                    // All three adapters get their lists, even empty ones, before visibility is
                    // recomputed.
                    mUploadingApkAdapter.setData(apkStates);
                    mUploadingFileAdapter.setData(fileStates);
                    mUploadingImageAdapter.setData(imageStates);
                    checkShowEmptyView();
                })
                .exec();
    }



    @Override
    protected String getDataAnalysisPageName() {
        return "page_uploading";
    }


    /**
     * Declared here but created in initView; onDestroy checks the file adapter for null to tell
     * whether initView ran.
     */
    private UploadingFileAdapter mUploadingApkAdapter, mUploadingFileAdapter, mUploadingImageAdapter;
    /**
     * One observer instance is shared by all three adapters.
     */
    private RecyclerView.AdapterDataObserver mAdapterRemoveObserver;

    @Override
    protected void initListener() {
        mAdapterRemoveObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // Removals can arrive after the fragment has left its host, when its views should
                // not be touched.
                if (!isAdded() || isDetached()) {
                    return;
                }
                checkShowEmptyView();
            }
        };

        mUploadingImageAdapter.registerAdapterDataObserver(mAdapterRemoveObserver);
        mUploadingFileAdapter.registerAdapterDataObserver(mAdapterRemoveObserver);
        mUploadingApkAdapter.registerAdapterDataObserver(mAdapterRemoveObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The file adapter stands for all three, since initView creates them together.
        if (mUploadingFileAdapter != null) {
            try {
                boolean hasDoCancelItem = mUploadingApkAdapter.isHasDoCancelItem()
                        || mUploadingFileAdapter.isHasDoCancelItem()
                        || mUploadingImageAdapter.isHasDoCancelItem();

                // Unregistering and dropping the observer stops later removals from calling back
                // into this destroyed fragment.
                mUploadingApkAdapter.unregisterAdapterDataObserver(mAdapterRemoveObserver);
                mUploadingImageAdapter.unregisterAdapterDataObserver(mAdapterRemoveObserver);
                mUploadingFileAdapter.unregisterAdapterDataObserver(mAdapterRemoveObserver);
                mAdapterRemoveObserver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on the main thread for each progress event. Events for any other user, or events that
     * arrive while the user id is empty, are dropped before the key is read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void updateFileUploadingProgress(OnFileUploadingEvent event) {
        IUploading.FileState fileState = event.getData();
        if (TextUtils.isEmpty(mUserPhoneId)) {
            Log.w(TAG, "curr userPhoneId is empty!");
            return;
        }
        if (!mUserPhoneId.equals(fileState.userPhoneId)) {
            Log.d(TAG, "ignore update, diff userPhoneId, curr: " + mUserPhoneId + "  receive:" + fileState.userPhoneId);
            return;
        }
        String action = event.getKey();
        // The key picks both the list and the subtype: onImageUploading must carry an ImageState
        // and onAppUploading an ApkState, because the state is cast before use. Unknown keys
        // change nothing but still re-check visibility.
        switch (action) {
            case "onImageUploading":
                updateImageProgress((IUploading.ImageState) fileState);
                break;
            case "onFilesUploading":
                updateFileProgress(fileState);
                break;
            case "onAppUploading":
                updateApkProgress((IUploading.ApkState) fileState);
                break;
            default:
                break;
        }
        checkShowEmptyView();
    }

    /**
     * 更新Apk进度
     */
    private void updateApkProgress(IUploading.ApkState state) {
        if (state == null) {
            Log.i(TAG, "upload apk event is empty");
            return;
        }
        // Negative progress and a missing package name both drop the event, so the APK adapter
        // only sees states with progress of 0 or more and a package name.
        if (state.progress < 0) {
            Log.i(TAG, "upload apk callback have not vail progress value");
            return;
        }
        if (TextUtils.isEmpty(state.pkgName)) {
            Log.i(TAG, "upload apk callback have not pkgName value");
            return;
        }
        mUploadingApkAdapter.updateOrModifyItem(state);
        checkShowEmptyView();
    }

    /**
     * 更新文件进度
     */
    private void updateFileProgress(IUploading.FileState state) {
        // Uses the same three checks as the APK path, but requires a file path rather than a
        // package name.
        if (state == null) {
            Log.i(TAG, "upload file event is empty");
            return;
        }
        if (state.progress < 0) {
            Log.i(TAG, "upload file callback have not vail progress value");
            return;
        }
        if (TextUtils.isEmpty(state.filePath)) {
            Log.i(TAG, "upload file callback have not filePath value");
            return;
        }
        mUploadingFileAdapter.updateOrModifyItem(state);
        checkShowEmptyView();
    }

    /**
     * 更新图片进度
     */
    private void updateImageProgress(IUploading.ImageState state) {
        // Follows the file rules, with images routed to the image card's adapter.
        if (state == null) {
            Log.i(TAG, "upload image event is empty");
            return;
        }
        if (state.progress < 0) {
            Log.i(TAG, "upload image callback have not vail progress value");
            return;
        }
        if (TextUtils.isEmpty(state.filePath)) {
            Log.i(TAG, "upload image callback have not filePath value");
            return;
        }
        mUploadingImageAdapter.updateOrModifyItem(state);
        checkShowEmptyView();
    }

    private void checkShowEmptyView() {
        // Each card's visibility follows its own adapter alone: one APK and nothing else shows
        // only the APK card.
        if (mUploadingApkAdapter.getListData().isEmpty()) {
            mCardUploadingApk.setVisibility(View.GONE);
        } else {
            mCardUploadingApk.setVisibility(View.VISIBLE);
        }
        if (mUploadingFileAdapter.getListData().isEmpty()) {
            mCardUploadingFile.setVisibility(View.GONE);
        } else {
            mCardUploadingFile.setVisibility(View.VISIBLE);
        }

        if (mUploadingImageAdapter.getListData().isEmpty()) {
            mCardUploadingImage.setVisibility(View.GONE);
        } else {
            mCardUploadingImage.setVisibility(View.VISIBLE);
        }

        // The status view shows its empty state only when all three adapters are empty; a single
        // entry anywhere hides it.
        if (mUploadingImageAdapter.getItemCount() == 0
                && mUploadingFileAdapter.getItemCount() == 0
                && mUploadingApkAdapter.getItemCount() == 0) {
            mStatusLayout.showEmptyStatus();
        } else {
            mStatusLayout.hideStatusView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onCancelUploadItem(CancelUploadResultEvent event) {
        // The toast reports success or failure before any list changes.
        if (event == null) {
            return;
        }
        IUploading.FileState fileState = event.getFileState();
        if (event.isSuccess()) {
            ToastUtils.show(R.string.bp_toast_already_cancel);
        } else {
            ToastUtils.show(R.string.bp_toast_cancel_fail);
        }
        // The event goes to every adapter instead of one chosen by MIME type.
        mUploadingApkAdapter.onCancelUploadResult(event);
        mUploadingFileAdapter.onCancelUploadResult(event);
        mUploadingImageAdapter.onCancelUploadResult(event);
    }

    private void initTitleBar() {
        // Starts false, so a fragment with no arguments hides the bar; with arguments the bar
        // shows unless showTitleBar is false, as the tab host sets it.
        boolean show = false;
        Bundle args = getArguments();
        if (args != null) {
            show = args.getBoolean("showTitleBar", true);
        }

        mTitleBar = mRootView.findViewById(R.id.bp_common_title_bar_view);
        mTitleBar.setTitleText(getString(R.string.bp_ui_upload_list));
        mTitleBar.setBackIconClickListener(view -> {
            onBackPressed();
        });
        if (!show) {
            mTitleBar.setVisibility(View.GONE);
        }
    }
}
