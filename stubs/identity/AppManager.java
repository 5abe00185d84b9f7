/*
 * Stand-in holder of the phone maker's open-id provider (see device.oaid.OpenIdManager), which
 * sdk.ouid.OuidHelper asks for the OUID.
 */
package identity;

import device.oaid.OpenIdManager;

public class AppManager {
    public static final class Provider {
        public static final OpenIdManager impl = OpenIdManager.getInstance();
    }
}
