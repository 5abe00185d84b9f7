/*
 * Stand-in for the app-update library that this project names under update* packages (no
 * registry here serves it): written from com.sq.cloudui.app.ApkUpgrade, its one caller. Hands an APK to the system installer through a content URI.
 */
package updateutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ApkInstaller {

    private ApkInstaller() {
    }

    public static void install(Activity activity, String authority, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
