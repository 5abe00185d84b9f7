package permissionstore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import permissionbean.PermissionItemBean;
import permissionconfig.PermissionStoreConfig;

/**
 * Keeps, per user, which permission items the user allowed. A key the user never set takes the
 * config's default. Until init runs the store is disabled and allows nothing.
 */
public class PermissionStore {
    private static final String TAG = "PermissionStore";
    private static final String PREFS_NAME = "permission_store";
    private static final PermissionStore INSTANCE = new PermissionStore();

    private SharedPreferences mPrefs;
    private PermissionStoreConfig mConfig;

    public static PermissionStore getInstance() {
        return INSTANCE;
    }

    public void init(Application application, PermissionStoreConfig config) {
        mPrefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mConfig = config;
    }

    public boolean isEnabled() {
        return mConfig != null;
    }

    public boolean isAllowed(String key) {
        if (!isEnabled() || key == null) {
            return false;
        }
        return mPrefs.getBoolean(prefKey(key), mConfig.getAllowDefault(key));
    }

    /**
     * Sets the item from the stored choice and returns it as a list to show.
     */
    public List<PermissionItemBean> addItem(PermissionItemBean item) {
        item.setEnabled(isAllowed(item.getCode()));
        return new ArrayList<>(Collections.singletonList(item));
    }

    public void savePermissionItems(List<PermissionItemBean> items) {
        if (!isEnabled() || items == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (PermissionItemBean item : items) {
            editor.putBoolean(prefKey(item.getCode()), item.isEnabled());
            if (mConfig.isEnableLog()) {
                Log.d(TAG, "save " + item.getCode() + " = " + item.isEnabled());
            }
        }
        editor.apply();
    }

    private String prefKey(String key) {
        return mConfig.getUserId() + "_" + key;
    }
}
