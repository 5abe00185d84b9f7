/*
 * Keeps the file-upload bookkeeping shared by the whole app through the single instance from
 * getInstance. The upload cap is checked by comparing MAX_UPLOAD_SIZE with the uploading count
 * reported by CloudSdkEngine. Upload records are stored in the "TABLE_UPLOAD_RECORD" user table,
 * with one JSON string per user phone id that maps each item's constraint id to that item's JSON.
 * Every record change reads the whole stored object, edits it and writes it back. The class also
 * deletes leftover cache files, holds in-memory installing sets and reposts cloud SDK messages on
 * EventBus.
 */
package com.sq.cloudui.ui.filesync.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zallevan.client.api.FileMimeType;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.FileUtils;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.pub.BaseEvent;
import com.sq.cloudui.ui.telribex.eventbus.OnFileUploadingEvent;
import com.sq.cloudui.ui.filesync.bean.IUploading;
import com.sq.cloudui.ui.filesync.bean.UploadRecordItem;
import com.sq.cloudui.ui.filesync.util.FileUriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadManager {
    public static final String PATH_SDCARD = "/sdcard/";
    public static final String DOWNLOAD = "Download/";
    public static final String PICTURES = "Pictures/";

    private static final String TAG = "FileUploadDataHolder";
    /**
     * Cap on files in the engine's upload queue; getCanUploadCount and isGreaterThanMaxCountIfAdd
     * both measure against it.
     */
    public static final int MAX_UPLOAD_SIZE = 5;

    /**
     * In-memory only: user phone id to a set that getInstallingList creates on first request and
     * hands out live, so callers' edits persist.
     */
    private HashMap<String, HashSet<String>> installingMap = new HashMap<>();
    /**
     * No method here changes it; while true, isGreaterThanMaxCountIfAdd enforces the cap.
     */
    private boolean hasMaxLimitFeat = true;
    private boolean tipWhenSelectThanMax = false;

    public static FileUploadManager getInstance() {
        return Single.INSTANCE;
    }

    /**
     * Works only for FILES entries with all three arguments non-empty. Each of its two phases has
     * its own try, so a failure in the first still lets the second run. Example: the user's cache
     * dir holds a.jpg and b.jpg, and the engine reports /any/a.jpg uploading for this user; only
     * b.jpg is deleted.
     */
    public void cleanCacheDirTempFiles(String userPhoneId, String fileMimeType, String filePath) {
        if (TextUtils.isEmpty(fileMimeType)) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.d(TAG, "clean userPhoneId is empty");
            return;
        }
        if (!FileMimeType.FILES.name().equals(fileMimeType))
            return;
        try {
            File tempFile = new File(filePath);
            // A path-prefix test, so only files under the app's external cache dir are deleted.
            if (tempFile.getAbsolutePath().startsWith(SQApplication.getAppContext().getExternalCacheDir().getAbsolutePath())) {
                boolean result = tempFile.delete();
                Log.d(TAG, "delete temp file result: " + result + " path:" + filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File uploadCacheDir = FileUriUtils.getCacheDir(SQApplication.getAppContext(), FileUploadManager.getInstance().getCacheDirName(userPhoneId));
            // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw
            // on remove.
            List<String> cacheFiles = new ArrayList<>(Arrays.asList(uploadCacheDir.list()));
            List<IUploading.FileState> list = CloudSdkEngine.getInstance().getUploadingFiles(SQApplication.getAppContext());
            if (list != null) {
                for (IUploading.FileState state : list) {
                    if (userPhoneId.equals(state.userPhoneId)) {
                        // Matches by file name alone, so an uploading file anywhere with the same
                        // name protects the cached copy.
                        cacheFiles.remove(new File(state.filePath).getName());
                    }
                }
            }

            for (String fileName : cacheFiles) {
                File file = new File(uploadCacheDir, fileName);
                if (file.exists()) {
                    FileUtils.deleteFile(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCacheDirName(String phoneId) {
        return phoneId;
    }

    /**
     * Uses apply, which writes in the background, while the other writers use commit and return
     * its result.
     */
    public void clearUploadRecord(String userPhoneId) {
        LocalStorage.getUserTable("TABLE_UPLOAD_RECORD").edit().remove(userPhoneId).apply();
    }

    public int getCanUploadCount() {
        //已经在上传队列中的数量
        int uploadingCount = CloudSdkEngine.getInstance().getCurrUploadingSize();
        // Goes negative if the engine already holds more than MAX_UPLOAD_SIZE, e.g. 7 uploading
        // gives -2.
        return MAX_UPLOAD_SIZE - uploadingCount;
    }

    public List<UploadRecordItem> getInstalledRecordList(String userPhoneId) {
        List<UploadRecordItem> list = getUploadRecordList(userPhoneId);
        List<UploadRecordItem> installedList = new ArrayList<>();
        for (UploadRecordItem item : list) {
            // Keeps only successful APK records.
            if (item.isSuccess && FileMimeType.APK.name().equals(item.fileMimeType)) {
                installedList.add(item);
            }
        }
        return installedList;
    }

    public HashSet<String> getInstallingList(String userPhoneId) {
        HashSet<String> set = installingMap.get(userPhoneId);
        // The lookup happens before this check, so a null id returns whatever is stored under the
        // null key, or null, without creating a set.
        if (userPhoneId == null) {
            return set;
        }
        if (set == null) {
            set = new HashSet<>();
            installingMap.put(userPhoneId, set);
        }
        return set;
    }

    public String getMaxLimitTipText(Context context) {
        return String.format(context.getResources().getString(R.string.bp_ui_max_upload_size_tip_format), String.valueOf(FileUploadManager.MAX_UPLOAD_SIZE));
    }

    public List<UploadRecordItem> getUploadRecordList(String userPhoneId) {
        Map<String, UploadRecordItem> map = getUploadRecordMap(userPhoneId);
        // Order follows HashMap iteration, not the stored order.
        return new ArrayList<>(map.values());
    }

    public Map<String, UploadRecordItem> getUploadRecordMap(String userPhoneId) {
        Map<String, UploadRecordItem> map = new HashMap<>();

        // A user with no entry reads "{}", giving an empty map; unparsable text is caught and also
        // yields an empty map.
        String jsonData = LocalStorage.getUserTable("TABLE_UPLOAD_RECORD").getString(userPhoneId, "{}");
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String fistJsonStr = jsonObject.optString(key, null);
                if (fistJsonStr == null) {
                    continue;
                }
                UploadRecordItem item = JsonUtil.toBean(fistJsonStr, UploadRecordItem.class);
                // Keyed by the constraint id parsed from the item rather than the stored JSON key.
                map.put(item.getConstraintId(), item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns true in every case; the event is posted only when it carries data.
     */
    public boolean handleCloudSdkMessage(String event, JSONObject jo) {
        BaseEvent fileUploadingEvent = OnFileUploadingEvent.from(event, jo);
        if (fileUploadingEvent.getData() == null) {
            Log.i(TAG, "event entity is null, ignore" + event);
            return true;
        }
        EventBus.getDefault().post(fileUploadingEvent);

        return true;
    }

    public boolean isGreaterThanMaxCountIfAdd(int addCount) {
        // Example: 4 uploading plus 2 added is 6 > 5, so true; plus 1 is 5, not above the cap, so
        // false.
        return (CloudSdkEngine.getInstance().getCurrUploadingSize() + addCount) > FileUploadManager.MAX_UPLOAD_SIZE && hasMaxLimitFeat;
    }

    public boolean isTipClickIfGreaterThanMax() {
        return tipWhenSelectThanMax;
    }

    /**
     * Adds or replaces the entry under state's constraint id and writes synchronously, returning
     * commit's result; false for null state.
     */
    public boolean putUploadRecord(IUploading.FileState state) {
        if (state == null) {
            return false;
        }

        String jsonData = LocalStorage.getUserTable("TABLE_UPLOAD_RECORD").getString(state.userPhoneId, "{}");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "upload record was broken!!! create new one!!!!");
            // The unreadable stored text is replaced, so earlier records for this user are dropped
            // on the write below.
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put(state.getConstraintId(), state.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return LocalStorage.getUserTable("TABLE_UPLOAD_RECORD").edit().putString(state.userPhoneId, jsonObject.toString()).commit();
    }

    /**
     * Merges into the stored records, with an item replacing any record that has the same
     * constraint id.
     */
    public boolean putUploadRecords(String userPhoneId, List<UploadRecordItem> items) {
        Map<String, UploadRecordItem> map = getUploadRecordMap(userPhoneId);

        for (UploadRecordItem item : items) {
            map.put(item.getConstraintId(), item);
        }

        return saveUploadRecord(userPhoneId, new ArrayList<>(map.values()));
    }

    public boolean removeUploadRecord(String userPhoneId, UploadRecordItem state) {
        Map<String, UploadRecordItem> map = getUploadRecordMap(userPhoneId);
        map.remove(state.getConstraintId());

        // If this removes the last record, saveUploadRecord deletes the user's key outright.
        return saveUploadRecord(userPhoneId, map.values());
    }

    /**
     * Rebuilds the whole per-user object from items, replacing what was stored; null or empty
     * removes the key.
     */
    public boolean saveUploadRecord(String userPhoneId, Collection<UploadRecordItem> items) {
        if (items == null || items.isEmpty()) {
            return LocalStorage.getUserTable("TABLE_UPLOAD_RECORD").edit().remove(userPhoneId).commit();
        }

        JSONObject jsonObject = new JSONObject();
        for (UploadRecordItem item : items) {
            try {
                // putOpt skips the entry when the id or JSON value is null.
                jsonObject.putOpt(item.getConstraintId(), item.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return LocalStorage.getUserTable("TABLE_UPLOAD_RECORD").edit().putString(userPhoneId, jsonObject.toString()).commit();
    }

    /**
     * Holder class, so the instance is built on first use of getInstance.
     */
    private static final class Single {
        private static final FileUploadManager INSTANCE = new FileUploadManager();
    }
}
