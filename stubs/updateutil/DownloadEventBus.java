/*
 * Stand-in for the app-update library that this project names under update* packages (no
 * registry here serves it): written from com.sq.cloudui.app.ApkUpgrade, its one caller. A finished download is the file itself; a running one is still name.tmp.
 */
package updateutil;

import java.io.File;

public final class DownloadEventBus {

    private DownloadEventBus() {
    }

    public static boolean hasDownloaded(String dir, String fileName) {
        return getDownloadedFile(dir, fileName).isFile();
    }

    public static File getDownloadedFile(String dir, String fileName) {
        return new File(dir, fileName);
    }
}
