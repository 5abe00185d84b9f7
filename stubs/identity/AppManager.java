package identity;

import device.oaid.OpenIdManager;

/**
 * Stand-in holder of the phone maker's open-id provider (see device.oaid.OpenIdManager), which
 * sdk.ouid.OuidHelper asks for the OUID.
 */
public class AppManager {
    public static final class Provider {
        public static final OpenIdManager impl = OpenIdManager.getInstance();
    }
}
