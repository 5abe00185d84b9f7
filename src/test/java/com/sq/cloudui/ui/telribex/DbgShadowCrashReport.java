package com.sq.cloudui.ui.telribex;

import android.content.Context;
import com.tencent.bugly.crashreport.CrashReport;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CrashReport.class)
public class DbgShadowCrashReport {
    @Implementation
    public static void initCrashReport(Context context, String appId, boolean debug, CrashReport.UserStrategy s) {
    }
}
