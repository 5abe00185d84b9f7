/*
 * Shows uploads in progress, each row with an icon, a name, a progress bar, transferred and total
 * size, and a cancel button. updateOrModifyItem takes each progress update: it finds the row by
 * identity or file path, adds one while progress is below 100, copies new fields into the stored
 * object and removes the row when it is finished. A confirmed cancel calls CloudSdk, whose outcome
 * is posted as a CancelUploadResultEvent; onCancelUploadResult removes the row on success. App
 * labels and icons are cached per package name.
 */
package com.sq.cloudui.ui.filesync.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.filesync.bean.CancelUploadResultEvent;
import com.sq.cloudui.ui.filesync.bean.IUploading;
import com.sq.cloudui.wiget.dialog.MessDialog;
import com.sq.sdk.cloudgame.CloudSdk;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadingFileAdapter extends BaseRecyclerViewAdapter<IUploading.FileState> {
    private static final String TAG = "UploadingFileAdapter";
    /**
     * Maps package name to its loaded label and icon so APK rows skip the package manager on later
     * binds; entries are never removed.
     */
    private HashMap<String, ItemExt> mExtInfoCacheMap = new HashMap<>();
    /**
     * Set once any cancel is confirmed and never cleared.
     */
    private boolean mHasDoCancelItem;

    public UploadingFileAdapter(Context context) {
        super(context);
    }

    public UploadingFileAdapter(Context context, List<IUploading.FileState> datas) {
        super(context, datas);
    }

    @Override
    public int getItemType(int position) {
        return R.layout.bp_item_apps_uploading;
    }

    /**
     * Fills a missing size from the file on disk and stores it back in the state. The shown amount
     * is progress percent times size, e.g. 40 of a 2,000,000-byte file gives 800,000 bytes before
     * formatting.
     */
    private void bindFileSizeView(TextView tvSize, IUploading.FileState fileState, File file) {
        if (fileState.fileSize <= 0) {
            try {
                fileState.fileSize = file.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String text = Formatter.formatFileSize(mContext, (long) (fileState.progress / 100D * fileState.fileSize)) + "/" + Formatter.formatFileSize(mContext, fileState.fileSize);
        tvSize.setText(text);
    }

    /**
     * Static, so it needs no adapter; both outcomes reach callers only through EventBus, with the
     * package name on success or the error message on failure as the event's second argument.
     * Progress callbacks are ignored.
     */
    public static void cancelUpload(final IUploading.FileState item) {
        CloudSdk.getInstance().cancelUploadFile(item.userPhoneId, item.pkgName, new IRequestListener() {
            @Override
            public void onSuccess(String pkgName) {
                EventBus.getDefault().post(new CancelUploadResultEvent(item, pkgName, true));
            }

            @Override
            public void onError(String errorMessage) {
                EventBus.getDefault().post(new CancelUploadResultEvent(item, errorMessage, false));
            }

            @Override
            public void onProgress(String pkgName, float progress) {

            }
        });
    }

    @Override
    public void onBindData(final BaseViewHolder holder, final IUploading.FileState item, int position, int itemViewType) {
        Log.d(TAG, "onBindData position = " + position + " " + item);
        final ImageView ivAppLogo = holder.getView(R.id.bp_item_app_uploading_icon);
        final TextView tvAppName = holder.getView(R.id.bp_item_app_uploading_name);
        final TextView tvSize = holder.getView(R.id.bp_item_app_uploading_size);
        final TextView tvCancel = holder.getView(R.id.bp_item_app_uploading_btn_cancel);
        final ProgressBar upProgress = holder.getView(R.id.bp_item_app_uploading_progress);
        final View tvLine = holder.getView(R.id.bp_view_line);

        // Every row except the last shows a divider.
        if (position >= 0 && position < mDatas.size() - 1) {
            tvLine.setVisibility(View.VISIBLE);
        } else {
            tvLine.setVisibility(View.GONE);
        }

        // Progress is a percentage; any fraction is cut off by the int cast.
        upProgress.setProgress((int) item.progress);

        File file = new File(item.filePath);

        if (FileMimeType.IMAGE.name().equals(item.fileMimeType)) {
            Glide.with(ivAppLogo)
                    .load(file)
                    .placeholder(R.mipmap.bp_ic_file_icon)
                    .error(R.mipmap.bp_ic_file_icon)
                    .into(ivAppLogo);
            tvAppName.setText(file.getName());
        } else if (FileMimeType.APK.name().equals(item.fileMimeType)) {
            if (item instanceof IUploading.ApkState) {
                ItemExt itemExt = loadIconTextWithCache((IUploading.ApkState) item);
                tvAppName.setText(itemExt.appName);

                ivAppLogo.setImageDrawable(itemExt.icon);
            }
        } else {
            ivAppLogo.setImageResource(R.mipmap.bp_ic_file_icon);
            tvAppName.setText(file.getName());
        }

        bindFileSizeView(tvSize, item, file);

        // The item is looked up again from the holder's current position at click time, because
        // removals may have shifted rows since binding; null means the row is gone.
        tvCancel.setOnClickListener((v) -> {
            try {
                final IUploading.FileState clickedItem = UploadingFileAdapter.this.getItem(holder.getLayoutPosition());
                if (clickedItem == null) return;
                String typeName = mContext.getString(R.string.bp_ui_file);
                if (FileMimeType.IMAGE.name().equals(clickedItem.fileMimeType)) {
                    typeName = mContext.getString(R.string.bp_ui_picture);
                } else if (FileMimeType.APK.name().equals(clickedItem.fileMimeType)) {
                    typeName = mContext.getString(R.string.bp_ui_application);
                }

                new MessDialog.Builder(mContext)
                        .setMessage(mContext.getString(R.string.bp_dialog_msg_the_file_is_uploadding_cancel_tip_format, typeName))
                        .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                        .setConfirmButton(R.string.bp_dialog_ui_ok, (di, which) -> {
                            // Only sends the request; the row stays until a successful result
                            // reaches onCancelUploadResult.
                            cancelUpload(clickedItem);
                            mHasDoCancelItem = true;
                            Log.d(TAG, "cancel uploading file:" + clickedItem.pkgName);
                        })
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Label and icon for one package, filled lazily; either may stay empty if the package cannot
     * be resolved.
     */
    private static class ItemExt {
        private String appName;
        private Drawable icon;
    }

    /**
     * Uses the package info carried by the state first, else asks the package manager, returning
     * null when the package is not installed.
     */
    private PackageInfo getPkg(IUploading.ApkState apkState) {
        PackageInfo packageInfo = apkState.packageInfo;
        if (packageInfo != null) return packageInfo;

        try {
            return mContext.getPackageManager().getPackageInfo(apkState.pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the cache entry on first use and fills only missing fields, so a package that
     * resolves later is completed on a later bind; the entry is never null, its fields can be.
     */
    private ItemExt loadIconTextWithCache(IUploading.ApkState apkState) {
        String key = apkState.pkgName;
        ItemExt itemExt = mExtInfoCacheMap.get(key);
        if (itemExt == null) {
            itemExt = new ItemExt();
            mExtInfoCacheMap.put(key, itemExt);
        }

        if (TextUtils.isEmpty(itemExt.appName)) {
            PackageInfo pkg = getPkg(apkState);
            if (pkg != null)
                itemExt.appName = pkg.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
        }

        if (itemExt.icon == null) {
            PackageInfo pkg = getPkg(apkState);
            if (pkg != null)
                itemExt.icon = pkg.applicationInfo.loadIcon(mContext.getPackageManager());
        }

        return itemExt;
    }

    /**
     * Returns null for any position outside 0 to size minus one.
     */
    public IUploading.FileState getItem(int position) {
        if (position > -1 && position < mDatas.size()) {
            return mDatas.get(position);
        }
        return null;
    }


    /**
     * An unseen item is added only while progress is below 100, so an already finished update for
     * an unknown file is dropped. A known row keeps its object; fileSize is not copied, so a size
     * read from disk stays.
     */
    public void updateOrModifyItem(IUploading.FileState fileState) {
        int pos = findPosition(fileState);
        if (pos < 0 && fileState.progress < 100) {
            addData(fileState);
            return;
        }

        // Also catches an unknown item whose progress is already 100 or more.
        if (pos < 0 || pos >= mDatas.size()) {
            return;
        }

        IUploading.FileState old = mDatas.get(pos);

        old.pkgName = fileState.pkgName;
        old.progress = fileState.progress;
        old.fileMimeType = fileState.fileMimeType;
        old.filePath = fileState.filePath;
        old.session = fileState.session;
        old.userPhoneId = fileState.userPhoneId;

        try {
            notifyItemChanged(pos);
            // For example an image at 100 is removed at once, while an APK at 100 with isSuccess
            // false stays until an update arrives with success set.
            if (fileState.progress >= 100) {
                // non-APK items are finished once progress reaches 100; APK items wait for success
                if (!FileMimeType.APK.name().equals(fileState.fileMimeType) && fileState.progress >= 100) {
                    removeItem(pos);
                } else {
                    if (fileState.isSuccess) {
                        removeItem(pos);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // When the last row goes, the row above becomes the last and is redrawn without its divider.
    private void removeItem(int pos) {
        mDatas.remove(pos);
        notifyItemRemoved(pos);
        if (pos > 0 && pos == mDatas.size()) notifyItemChanged(pos - 1);
    }

    /**
     * Matches the same object first, else an equal file path, returning the first hit; an empty
     * path gives -1 even if the object is in the list.
     */
    public int findPosition(IUploading.FileState fileState) {
        String path = fileState.filePath;
        if (TextUtils.isEmpty(path)) return -1;

        for (int i = 0; i < mDatas.size(); i++) {
            IUploading.FileState it = mDatas.get(i);
            if (it == fileState) return i;

            if (path.equals(it.filePath)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * A failed cancel leaves the row; a successful one removes the row matching the event's state
     * by identity or path.
     */
    public void onCancelUploadResult(CancelUploadResultEvent event) {
        if (event == null) return;

        if (event.isSuccess()) {
            int pos = findPosition(event.getFileState());
            if (pos >= 0) {
                removeItem(pos);
            }
        }
    }

    public boolean isHasDoCancelItem() {
        return mHasDoCancelItem;
    }
}
