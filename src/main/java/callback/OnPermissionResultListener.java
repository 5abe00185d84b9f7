package callback;

/**
 * Result of a permission request: the granted and the denied permissions, and whether the request
 * was cancelled.
 */
public interface OnPermissionResultListener {
    void onPermissionResult(String[] granted, String[] denied, boolean cancelled);
}
