/*
 * Holds the Application so library code can reach a context. getAppContext returns null until init
 * runs, and init also hooks activity lifecycle tracking and language setup.
 */
package com.sq.cloudui;

import android.app.Application;
import android.content.Context;

import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.util.LanguageUitls;

public class LibBase {
    private static Application sApplication;

    public static Context getAppContext() {
        return sApplication;
    }

    public static void init(Application application) {
        sApplication = application;
        ActivityKit.initLife(sApplication);

        LanguageUitls.initMultiFramework(sApplication);
    }
}
