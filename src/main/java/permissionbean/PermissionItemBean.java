/*
 * Holds one row of the permission settings: a fixed code, title, description and permission array,
 * and an on/off flag. PermissionStore reads the code as the key it stores under, sets the flag
 * from the stored choice and saves the flag back.
 */
package permissionbean;

/**
 * One row of the permission settings: its code, texts, the runtime permissions behind it, and
 * whether it is on.
 */
public class PermissionItemBean {
    private final String code;
    private final String title;
    private final String description;
    private final String[] permissions;
    private boolean enabled;

    public PermissionItemBean(String code, String title, String description, boolean enabled, String[] permissions) {
        this.code = code;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.permissions = permissions;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the code itself; the bean keeps no separate key.
     */
    public String getKey() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same array the constructor received, not a copy.
     */
    public String[] getPermissions() {
        return permissions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Writes the same flag as setEnabled, so a grant result and a user toggle overwrite each
     * other.
     */
    public void setGranted(boolean granted) {
        this.enabled = granted;
    }
}
