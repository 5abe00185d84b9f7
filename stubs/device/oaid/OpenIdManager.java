/*
 * Stand-in for a phone maker's open-id service, the device service that hands out OAID / OUID
 * device ids (not served, and a device service is not rebuilt). This host has no such service,
 * so it reports unsupported and no id.
 */
package device.oaid;

import android.content.Context;

public class OpenIdManager {
    private static final OpenIdManager instance = new OpenIdManager();

    /**
     * The id OpenIdHelper.getOaid asks for.
     */
    public final String idType = "OAID";

    public static OpenIdManager getInstance() {
        return instance;
    }

    public boolean isSupported(Context context) {
        return isSupported(context, false);
    }

    public boolean isSupported(Context context, boolean flag) {
        return false;
    }

    public String getId(Context context, String idType) {
        return null;
    }
}
