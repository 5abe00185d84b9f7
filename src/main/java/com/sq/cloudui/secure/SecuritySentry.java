/*
 * Holds one process-wide SecuritySentry, created lazily through a nested holder class, which owns
 * one RootDetector and one BlurOnBackgroundService. init passes a Context on to the blur service,
 * and the coverage detector comes from its own getInstance. replaceActivityStart wraps an
 * activity's Instrumentation in an EvilInstrumentation.
 */
package com.sq.cloudui.secure;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;

import java.lang.reflect.Field;

public class SecuritySentry {

    private BlurOnBackgroundService mBlurOnBackgroundProvider;
    private RootDetector mRootDetector;


    /**
     * The JVM initializes Single, and so the instance, only on the first call.
     */
    public static SecuritySentry getInstance() {
        return Single.INSTANCE;
    }

    private static final class Single {
        private static final SecuritySentry INSTANCE = new SecuritySentry();
    }


    public BlurOnBackgroundService getBlurOnBackgroundService() {
        return Single.INSTANCE.mBlurOnBackgroundProvider;
    }

    public CoverageUIDetector getCoverageUIDetector() {
        return CoverageUIDetector.getInstance();
    }

    public RootDetector getRootDetector() {
        return Single.INSTANCE.mRootDetector;
    }

    private SecuritySentry() {
        mRootDetector = new RootDetector();
        mBlurOnBackgroundProvider = new BlurOnBackgroundService();
    }

    public void init(Context context) {
        mBlurOnBackgroundProvider.init(context);
    }

    /**
     * Reads Activity's private mInstrumentation field by reflection. An existing
     * EvilInstrumentation is left alone, so repeated calls never wrap it twice. Any exception is
     * printed and the activity keeps its old Instrumentation.
     */
    public void replaceActivityStart(Activity activity) {
        try {
            Field mInstrumentationField = Activity.class.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(activity);
            if (mInstrumentation instanceof EvilInstrumentation) {
                return;
            }
            mInstrumentationField.set(activity, new EvilInstrumentation(mInstrumentation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
