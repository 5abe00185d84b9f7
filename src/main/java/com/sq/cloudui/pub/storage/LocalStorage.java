/*
 * Hands out SharedPreferences for the app in three kinds: encrypted ones built with AndroidX
 * EncryptedSharedPreferences under an AES256-GCM master key, plain ones, and plain per-user
 * tables. getEncryptSp and getDefault go through tryGetEncryptSpInternal. That method serves a
 * name from a static map of encrypted instances, otherwise tries creation three times, then
 * schedules an existing prefs file for deletion and tries once more. If all of that fails, it
 * falls back to plain preferences of the same name. Callers may therefore receive an unencrypted
 * instance, or null.
 */
package com.sq.cloudui.pub.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.app.SQApplication;

import java.io.File;
import java.util.HashMap;

public class LocalStorage {
    private static final String TAG = LocalStorage.class.getSimpleName();
    /**
     * The map holds only encrypted instances that were created successfully; plain fallbacks are
     * never stored, so each later request for such a name repeats the full retry sequence.
     */
    private static final HashMap<String, SharedPreferences> sEncryptCachePools = new HashMap<>();

    public interface Const {
        String TABLE_UPLOAD_RECORD = "TABLE_UPLOAD_RECORD";
        String TABLE_SCREEN_LOCK = "TABLE_SCREEN_LOCK";

        String KEY_VERIFY_ON_ENTER_ALL_DEVICE_PAGE = "KEY_VERIFY_ON_ENTER_ALL_DEVICE_PAGE";
        String KEY_GUIDE_AGREE_USER_PRIVACY = "KEY_GUIDE_AGREE_USER_PRIVACY";

        String KEY_CHECK_DEVICE_ROOT_NEVER_TIP = "KEY_CHECK_DEVICE_ROOT_NEVER_TIP";

        String KEY_DEV_ENV_CONFIG = "KEY_DEV_ENV_CONFIG";
        // 初始化的CMS配置
        String KEY_INIT_CMS_CONFIG_DATA = "KEY_CMS_CONFIG";
    }

    private static final String TABLE_CLOUD_UI_DEFAULT = "TABLE_CLOUD_UI_DEFAULT";
    public static SharedPreferences getDefault() {
        return getEncryptSp(TABLE_CLOUD_UI_DEFAULT);
    }

    public static SharedPreferences getEncryptSp(String spName) {
        SharedPreferences sp = tryGetEncryptSpInternal(spName);
        // Only an EncryptedSharedPreferences passes silently; a plain fallback or a null is logged
        // and still returned.
        if (sp != null && sp instanceof EncryptedSharedPreferences) {
            return sp;
        }
        Log.w(TAG, "get encrypt Sp fail!!!, return not encrypt sp");
        return sp;
    }

    @Nullable
    private static SharedPreferences getEncryptSpImpl(String spName) {
        try {
            Context context = SQApplication.getAppContext();
            // Keys are encrypted deterministically with AES256-SIV, so lookups by key name still
            // work, while values use AES256-GCM; any creation error is logged and yields null.
            return EncryptedSharedPreferences.create(
                    context,
                    spName,
                    new MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
        return null;
    }

    public static SharedPreferences getSp(String spName) {
        try {
            // This uses the original base context, while the encrypted path and getUserTable use
            // getAppContext.
            return SQApplication.getOriginBaseContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    private static File getSpLocalFile(String spName) {
        Context context = SQApplication.getAppContext();
        if (context == null) {
            return null;
        }
        File parentFile = null;
        // Context.getDataDir exists from API 24; older devices derive the same directory from
        // ApplicationInfo.dataDir, or else from the parent of the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            parentFile = SQApplication.getAppContext().getDataDir();
        } else {
            String appDataDir = SQApplication.getAppContext().getApplicationInfo().dataDir;
            if (appDataDir != null) {
                parentFile = new File(appDataDir);
            } else {
                parentFile = SQApplication.getAppContext().getFilesDir().getParentFile();
            }
        }

        // Follows the platform's shared_prefs/<name>.xml layout, so the file can be located
        // without opening the preferences.
        return new File(new File(parentFile, "shared_prefs"), spName + ".xml");
    }

    public static String getUserKey(String key) {
        // Key "KEY_X" with USER_ID "42" gives "KEY_X_42". The id comes from AppConst.USER_ID,
        // unlike getUserTable, which asks LoginManager.
        return key + "_" + AppConst.USER_ID;
    }

    public static SharedPreferences getUserTable(String tableName) {
        try {
            // Tables are plain, with one file per user: table "T" for user "42" opens "T_42", and
            // a null id opens "T_null".
            String userId = LoginManager.getInstance().getUserId();
            return SQApplication.getAppContext().getSharedPreferences(tableName + "_" + userId, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static SharedPreferences tryGetEncryptSpInternal(String spName) {
        // 缓存
        SharedPreferences sharedPreferences = sEncryptCachePools.get(spName);
        if (sharedPreferences != null) {
            return sharedPreferences;
        }

        // 连续重试3次
        for (int i = 0; i < 3; i++) {
            sharedPreferences = getEncryptSpImpl(spName);
            if (sharedPreferences != null) {
                sEncryptCachePools.put(spName, sharedPreferences);
                return sharedPreferences;
            }
        }
        // 获取加密Sp连续三次为空, 若本地文件存在则标记删除后再次重试
        File localFile = getSpLocalFile(spName);
        if (localFile != null && localFile.exists()) {
            Log.w(TAG, "shared_prefs exists，but always get fail! try delete and re get");
            // 重启生效
            localFile.deleteOnExit();
            // 再次重试
            sharedPreferences = getEncryptSpImpl(spName);
            if (sharedPreferences != null) {
                sEncryptCachePools.put(spName, sharedPreferences);
                return sharedPreferences;
            }
        }
        // 重建也是失败则直接使用普通SP
        return getSp(spName);
    }
}
