/*
 * Keeps app-init data in one SharedPreferences file, storing each value as a JSON string under its
 * own key and reading it back through JsonUtil. Besides that store it holds two pieces of
 * in-memory state: the current AppInitBean, whose replacement is pushed to registered listeners,
 * and a lazily loaded cache of document version beans. StorageInfoBean under SP_KEY_INIT_VERSION
 * carries the local APK version, the function version and the upgrade reminder time, and it is
 * written back as a whole bean.
 */
package com.sq.cloudui.app;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.sq.cloudui.Log;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.app.bean.AppInitBean;
import com.sq.cloudui.app.bean.StorageInfoBean;
import com.sq.cloudui.app.document.DocumentType;
import com.sq.cloudui.app.document.MachineManager;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.storage.LocalStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AppInitStorage {

    public static final String SP_KEY_INIT_VERSION = "appInit_version";
    public static final String SP_KEY_INIT_UPGRADE_INFO = "appInit_appUpgradeInfo";
    private static final String SP_KEY_INIT_DOC_CFG_DATA = "appInit_docCfgData";
    public static final String SP_KEY_INIT_DOC_CFG_MACHINE_DATA = "appInit_machineInfo";
    private static final String KEY_LOCAL_JPUSH_APP_KEY = "appInit_jpushAppKey";
    private static final String TAG = "AppInitStorage";
    private static final String SP_KEY_APP_LANGUAGE_CONFIG = "appInit_appLanguageConfig";
    /**
     * Set only through setAppInitBean and held in memory only; nothing here persists it.
     */
    private static AppInitBean mAppInitBean;
    /**
     * Filled by getAppDocumentVersionFromSp; stays null while storage holds no documents.
     */
    private static AppDocumentBean[] mDocumentBeans;
    /**
     * Guarded by synchronizing on the list itself; the same listener may be added more than once.
     */
    private static final ArrayList<OnInitDataSetListener> sInitDataSetObservers = new ArrayList<OnInitDataSetListener>();

    public static void clear(String key) {
        try {
            // commit writes synchronously, unlike save, which uses apply.
            getLocalSharePreferences().edit().remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 版本文档信息存储
    public static AppDocumentBean[] getAppDocumentVersionFromSp() {
        // Storage is read on every call until a non-empty list has been cached. While the list is
        // missing or empty, null is returned.
        if (mDocumentBeans == null) {
            List<AppDocumentBean> documentBeans = loadList(AppInitStorage.SP_KEY_INIT_DOC_CFG_DATA, AppDocumentBean[].class);
            if (documentBeans != null && documentBeans.size() > 0) {
                mDocumentBeans = documentBeans.toArray(new AppDocumentBean[0]);
            }
        }
        return mDocumentBeans;
    }

    public static AppInitBean getAppInitBean() {
        return mAppInitBean;
    }

    @Nullable
    public static List<JSONObject> getAppLanguageConfigList() {
        // The language config is read back as the raw stored JSON string and parsed into a list
        // here.
        String data = load(SP_KEY_APP_LANGUAGE_CONFIG, String.class);
        return JSONX.parstList(data);
    }

    public static String getLocApkVersion() {
        // Returns an empty string when the bean cannot be loaded.
        StorageInfoBean bean = load(SP_KEY_INIT_VERSION, StorageInfoBean.class);
        if (bean != null) {
            return bean.getAppVersion();
        } else {
            return "";
        }
    }

    public static String getLocFuncVersion() {
        StorageInfoBean bean = load(SP_KEY_INIT_VERSION, StorageInfoBean.class);
        if (bean != null) {
            return bean.getFuncLatestVersion();
        } else {
            return "";
        }
    }

    /**
     * Returns null when no key has been saved.
     */
    public static String getLocalJPushAppKey() {
        return getLocalSharePreferences().getString(KEY_LOCAL_JPUSH_APP_KEY, null);
    }

    public static SharedPreferences getLocalSharePreferences() {
        return LocalStorage.getSp("AppInitStorage");
    }

    public static StorageInfoBean getStorageInfoBean() {
        // Never returns null: a failed load yields a fresh bean, which callers may fill and pass
        // to save.
        StorageInfoBean bean = load(SP_KEY_INIT_VERSION, StorageInfoBean.class);
        if (bean == null) {
            bean = new StorageInfoBean();
        }
        return bean;
    }

    /**
     * 初始化sp 数据
     */
    public static void initSp() {
        // Warms the document cache and MachineManager's machine info from storage.
        AppInitStorage.getAppDocumentVersionFromSp();
        MachineManager.getInstance().loadMachineInfoFromSp();
    }


    public static <T> T load(String key, Class<T> classOfT) {
        T t = null;
        try {
            String json = getLocalSharePreferences().getString(key, null);
            // String requests get the stored text as is, which is null when the key is absent.
            // Other types parse an empty JSON object in that case instead of returning null. Any
            // exception yields null.
            if (classOfT == String.class) {
                return (T) json;
            }
            if (json == null) {
                json = "{}";
            }
            t = JsonUtil.toBean(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> List<T> loadList(String key, Class<T[]> classOfT) {
        List<T> ts = null;
        try {
            // A missing key falls back to "{}", which is an object rather than an array; if
            // JsonUtil throws on it, the result is null.
            String json = getLocalSharePreferences().getString(key, "{}");

            Log.d(TAG, "loadList " + json);

            ts = JsonUtil.toList(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

    private static void notifyChanged(AppInitBean oldBean, AppInitBean newBean) {
        synchronized (sInitDataSetObservers) {
            // Iterates from the end while holding the lock. A listener that unregisters itself
            // during its callback, which the reentrant lock allows on the same thread, does not
            // make the loop skip another listener.
            for (int i = sInitDataSetObservers.size() - 1; i >= 0; i--) {
                sInitDataSetObservers.get(i).onInitDataSetChange(oldBean, newBean);
            }
        }
    }

    public static void registerInitDataSetListener(OnInitDataSetListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sInitDataSetObservers) {
            sInitDataSetObservers.add(listener);
        }
    }

    /**
     * A null array is ignored. After saving, the version of the first non-null machine-info entry
     * is handed to MachineManager; later machine-info entries are not looked at.
     */
    public static void savaAppDocumentVersionInfoToSp(AppDocumentBean[] documentBeans) {
        if (documentBeans != null) {

            AppInitStorage.save(AppInitStorage.SP_KEY_INIT_DOC_CFG_DATA, documentBeans);

            for (AppDocumentBean bean : documentBeans) {
                if (bean != null && bean.type == DocumentType.DOC_DATA_TYPE_MACHINE_INFO) {
                    MachineManager.getInstance().setCurrentVersion(bean.version);
                    break;
                }
            }
        }
    }

    public static void save(StorageInfoBean storage) {
        save(AppInitStorage.SP_KEY_INIT_VERSION, storage);
    }


    public static void save(String key, Object data) {
        try {
            SharedPreferences sp = AppInitStorage.getLocalSharePreferences();
            String json = JsonUtil.toJson(data);
            // apply returns before the write reaches disk. Serialization or storage errors are
            // printed, and the value is then not saved.
            sp.edit().putString(key, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存app多语言配置信息
    public static void saveAppLanguageConfig(List<JsonObject> list) {
        AppInitStorage.save(SP_KEY_APP_LANGUAGE_CONFIG, list);
    }

    public static void saveLocVersionInfo(String locApkVersion, String locFuncVersion) {
        // Empty arguments leave the stored fields as they are; for example, ("106", "") updates
        // only the APK version. When both are empty, the method returns without touching storage.
        if (TextUtils.isEmpty(locApkVersion) && TextUtils.isEmpty(locFuncVersion)) {
            return;
        }
        StorageInfoBean bean = load(SP_KEY_INIT_VERSION, StorageInfoBean.class);
        if (bean == null) {
            bean = new StorageInfoBean();
        }
        if (!TextUtils.isEmpty(locApkVersion)) {
            bean.setAppVersion(locApkVersion);
        }
        if (!TextUtils.isEmpty(locFuncVersion)) {
            bean.setFuncLatestVersion(locFuncVersion);
        }
        save(SP_KEY_INIT_VERSION, bean);
    }

    public static void saveLocalJPushAppKey(String appKey) {
        try {
            getLocalSharePreferences().edit().putString(KEY_LOCAL_JPUSH_APP_KEY, appKey).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppInitBean(AppInitBean appInitBean) {

        // Listeners are notified even when the new bean is null or is the same object as before.
        AppInitBean oldBean = mAppInitBean;
        mAppInitBean = appInitBean;

        notifyChanged(oldBean, mAppInitBean);
    }

    public static void unregisterInitDataSetListener(OnInitDataSetListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sInitDataSetObservers) {
            // Removes only the first matching entry, so a listener registered twice needs two
            // calls.
            int index = sInitDataSetObservers.indexOf(listener);
            if (index != -1) {
                sInitDataSetObservers.remove(index);
            }
        }
    }

    public interface OnInitDataSetListener {

        /**
         * 更新的回调
         */
        void onInitDataSetChange(AppInitBean oldBean, AppInitBean newBean);
    }
}
