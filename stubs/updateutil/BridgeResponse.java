/*
 * Stand-in for the app-update library that this project names under update* packages (no
 * registry here serves it): written from com.sq.cloudui.app.ApkUpgrade, its one caller. The FileProvider authority the downloaded APK is shared under (declared in
 * the app's manifest).
 */
package updateutil;

public final class BridgeResponse {
    public static final String INSTALL_ACTION = "com.sq.cloudplayerapp.fileprovider";

    private BridgeResponse() {
    }
}
