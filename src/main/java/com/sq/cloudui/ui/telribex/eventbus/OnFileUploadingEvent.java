/*
 * Turns an upload progress message, given as an action name and a JSON object, into an event
 * carrying the parsed file state. The nested message text is parsed into a state subtype chosen by
 * the action, then the top-level isSuccess and progress fields and the action are copied onto it.
 * For app uploads it also updates the shared FileUploadManager: a successful upload at full
 * progress is recorded, and the package is added to or removed from that phone's installing list.
 */
package com.sq.cloudui.ui.telribex.eventbus;

import androidx.annotation.Keep;

import com.sq.cloudui.Log;
import com.sq.cloudui.pub.BaseEvent;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.filesync.bean.IUploading;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;

import org.json.JSONObject;

@Keep
public class OnFileUploadingEvent extends BaseEvent<IUploading.FileState> {
    private final static String TAG = OnFileUploadingEvent.class.getSimpleName();

    public OnFileUploadingEvent(String action, IUploading.FileState data) {
        super(action, data);
    }

    /**
     * 消息解析
     */
    public static OnFileUploadingEvent from(String action, JSONObject jsonObject) {
        // Missing fields fall back to failure and to the text "{}" for the message.
        boolean isSuccess = jsonObject.optBoolean("isSuccess", false);
        String message = jsonObject.optString("message", "{}");
        IUploading.FileState fileState = null;
        try {
            // An action outside the three cases leaves fileState null, so the event is returned
            // with null data and no further work is done.
            switch (action) {
                case "onFilesUploading":
                    fileState = JsonUtil.toBean(message, IUploading.FileState.class);
                    break;
                case "onAppUploading": {
                    fileState = JsonUtil.toBean(message, IUploading.ApkState.class);
                    ((IUploading.ApkState) fileState).pkgName = jsonObject.optString("pkgName", "");
                    break;
                }
                case "onImageUploading":
                    fileState = JsonUtil.toBean(message, IUploading.ImageState.class);
                    break;
            }
            if (fileState != null) {
                fileState.isSuccess = isSuccess;
                // Progress defaults to -1 when absent, which fails both checks against 100 below.
                fileState.progress = jsonObject.optInt("progress", -1);
                fileState.action = action;

                if ("onAppUploading".equals(action)) {
                    if (isSuccess && (int) fileState.progress >= 100) {
                        FileUploadManager.getInstance().putUploadRecord(fileState);
                    }

                    // Failure at 100 or more marks the package as installing; every other case,
                    // success included, removes it. Example: isSuccess false with progress 100
                    // adds the package, while isSuccess true with progress 100 records the upload
                    // and removes the package.
                    if (!isSuccess && (int) fileState.progress >= 100) {
                        FileUploadManager.getInstance().getInstallingList(fileState.userPhoneId)
                                .add(fileState.pkgName);
                    } else {
                        FileUploadManager.getInstance().getInstallingList(fileState.userPhoneId)
                                .remove(fileState.pkgName);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or manager error is only logged; the event is still returned with whatever
            // fileState had been set before the error.
            Log.w(TAG, e + "");
        }
        return new OnFileUploadingEvent(action, fileState);
    }
}
