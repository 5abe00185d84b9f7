/*
 * Returns the app's external files directory for a type, using the application held by AppHolder.
 */
package app.core;

import android.app.Application;

import java.io.File;

public abstract class StorageUtils {
    public static File getExternalFilesDir(String type) {
        Application application = AppHolder.SingletonHolder.instance.application;
        return application.getExternalFilesDir(type);
    }
}
