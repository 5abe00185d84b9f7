package com.cloud.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.cloud.analysis.umeng.UMengAnalysis;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.ui.login.wiget.AgreementLayoutWidget;
import com.sq.ireport.IReportFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start pre-initializes analytics only; crash reporting and analytics events start at a
 * start that finds the privacy agreement stored (or later, when the UI SDK's init asks for them).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAfterPrivacyTest {

    @Test
    public void startBeginsCrashReportAndAnalyticsOnlyOnceThePrivacyAgreementIsStored() {
        SQApplication app = (SQApplication) RuntimeEnvironment.getApplication();
        // Statics outlive a test; a new process starts with none of them set.
        IReportFactory.getInstance().crashInitializer = null;
        AnalysisDataUnionApi.getInstance().init(null);
        LocalStorage.getDefault().edit().remove(LocalStorage.Const.KEY_GUIDE_AGREE_USER_PRIVACY).commit();

        app.onCreate();
        assertNull(IReportFactory.getInstance().crashInitializer);
        assertNull(ReflectionHelpers.getField(AnalysisDataUnionApi.getInstance(), "mAnalysisApiImpl"));

        // The user ticks the agreement; the next start reads it.
        new AgreementLayoutWidget(app).findViewById(R.id.cb_check_agreement).performClick();
        try {
            app.onCreate();
            assertNotNull(IReportFactory.getInstance().crashInitializer);
            assertSame(UMengAnalysis.getInstance(), ReflectionHelpers.getField(AnalysisDataUnionApi.getInstance(), "mAnalysisApiImpl"));
        } finally {
            LocalStorage.getDefault().edit().remove(LocalStorage.Const.KEY_GUIDE_AGREE_USER_PRIVACY).commit();
        }
    }
}
