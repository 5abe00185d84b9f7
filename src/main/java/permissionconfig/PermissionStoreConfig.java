package permissionconfig;

/**
 * What the app tells PermissionStore: whose choices are kept, and the answer for a key the user
 * has not set.
 */
public interface PermissionStoreConfig {
    String getUserId();

    boolean isEnableLog();

    boolean getAllowDefault(String key);
}
