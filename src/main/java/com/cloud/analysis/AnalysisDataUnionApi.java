/*
 * Forwards every IAnalysisApi call to one implementation registered through init, reached through
 * a lazily created shared instance. Until init supplies a non-null implementation, each method
 * returns without doing anything. Callers can therefore report events before the analytics backend
 * is chosen, but events sent in that window are dropped, not queued.
 */
package com.cloud.analysis;

import java.util.Map;

import com.sq.cloudui.base.bean.UserBean;

/**
 * The type Data union api.
 */
public class AnalysisDataUnionApi implements IAnalysisApi {

    /**
     * Delegate for all calls; null means forwarding is off. Each init call replaces it rather than
     * adding to it.
     */
    private IAnalysisApi mAnalysisApiImpl;
    private static AnalysisDataUnionApi sInstance;


    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public static synchronized AnalysisDataUnionApi getInstance() {
        if (sInstance == null) {
            sInstance = new AnalysisDataUnionApi();
        }
        return sInstance;
    }

    /**
     * Can be called again to switch the delegate; passing null turns every forwarding method back
     * into a no-op.
     */
    public void init(IAnalysisApi analysisApi) {
        mAnalysisApiImpl = analysisApi;
    }

    @Override
    public void trackEvent(String eventID) {
        // Every method below has the same guard: a call made before init is dropped instead of
        // throwing a NullPointerException.
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.trackEvent(eventID);
    }

    @Override
    public void trackEvent(String eventID, String label) {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.trackEvent(eventID, label);
    }

    @Override
    public void trackEvent(String eventId, Map<String, Object> map) {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.trackEvent(eventId, map);
    }

    @Override
    public void onPageStart(String pageName) {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.onPageEnd(pageName);
    }

    @Override
    public void onPageLifeMethod(String methodName, String pageName) {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.onPageLifeMethod(methodName, pageName);
    }

    @Override
    public void onUserLoginIn(UserBean userInfo) {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.onUserLoginIn(userInfo);
    }

    @Override
    public void onUserLogout() {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.onUserLogout();
    }

    @Override
    public void onKillProcess() {
        if (mAnalysisApiImpl == null) {
            return;
        }
        mAnalysisApiImpl.onKillProcess();
    }

}
