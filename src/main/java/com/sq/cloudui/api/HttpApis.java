/*
 * Holds a process-wide HttpApis singleton with environment, project id and debug settings. A
 * static cache creates each IApiService implementation once by reflection and returns the same
 * instance afterwards. initHttpEnv prepares ApiConfigManager and then refreshes the cloud API's
 * config. updateApiUserInfo copies the login key, token and secret into that API's ApiConfig.
 */
package com.sq.cloudui.api;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.app.SQApplication;
import com.sq.sdk.cloudgame.SdkConfig;
import com.misafen.api.ApiConfig;
import com.misafen.api.ApiConfigManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
  http的api请求
 */
public class HttpApis {

    private static final String TAG = "HttpApis";

    private String mProjectId;
    private SdkConfig.CloudEnv mHttpEnv;
    private boolean mIsDebug;

    /**
     * Keyed by implementation class; entries are added on first request and never removed.
     */
    private static HashMap<Class<?>, IApiService> sApiServiceMap = new HashMap<>();

    public static HttpApis getInstance() {
        return InnerClass.CLIENT_REQUEST;
    }

    /**
     * HttpClientRequest calls this for every request and again in its result check, and each call
     * yields the cached ApiRequestImpl.
     */
    protected IApiRequest getHttpApiRequest() {
        return getCloudApi();
    }

    public static ApiRequestImpl getCloudApi() {
        return HttpApis.getApiInstance(ApiRequestImpl.class);
    }

    public static IMoApiService getMoApi() {
        return HttpApis.getApiInstance(MoApiServiceImpl.class);
    }

    public static OpenApiServiceImpl getOpenApi() {
        return HttpApis.getApiInstance(OpenApiServiceImpl.class);
    }

    /**
     * On a cache miss the factory builds the instance and stores it, so later calls for the same
     * class return that same object.
     */
    public static <T extends IApiService> T getApiInstance(Class<T> tClass) {
        IApiService tApi = sApiServiceMap.get(tClass);
        if (tApi == null) {
            tApi = new ApiServiceDefaultFactory<T>().create(tClass);
            sApiServiceMap.put(tClass, tApi);
        }
        return tClass.cast(tApi);
    }

    public void initHttpEnv(SdkConfig.CloudEnv httpEnv, boolean isDebug) {
        mHttpEnv = httpEnv;

        ApiConfigManager.init(SQApplication.getAppContext(), isDebug);
        // Log level 2 is applied to both request and result logging, and only in debug mode.
        if (isDebug) {
            ApiConfigManager.LogSettings.getInstance().setRequestLogLevel(2);
            ApiConfigManager.LogSettings.getInstance().setResultLogLevel(2);
        }
        getCloudApi().refreshApiConfig();
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    /**
     * Maps env to one of three CloudEnv values by comparing it with each value's getValue. An
     * unknown string leaves mHttpEnv unchanged, while mIsDebug is still updated.
     */
    public void setHttpConfig(String env, boolean isDebug) {
        if (SdkConfig.CloudEnv.YYX.getValue().equals(env)) {
            this.mHttpEnv = SdkConfig.CloudEnv.YYX;
        } else if (SdkConfig.CloudEnv.NEWTEST.getValue().equals(env)) {
            this.mHttpEnv = SdkConfig.CloudEnv.NEWTEST;
        } else if (SdkConfig.CloudEnv.SQC.getValue().equals(env)) {
            this.mHttpEnv = SdkConfig.CloudEnv.SQC;
        }
        this.mIsDebug = isDebug;
    }

    /**
     * 更新登录的api的用户信息
     */
    public void updateApiUserInfo() {
        ApiConfig apiConfig = getCloudApi().getApiConfig();
        // Returns quietly when the cloud API has no config yet, leaving the user info unset.
        if (apiConfig == null) {
            return;
        }
        apiConfig.setSignKey(LoginManager.getInstance().getAppKey());
        apiConfig.setUserToken(LoginManager.getInstance().getToken());
        apiConfig.setAppSecret(AppConst.API_KEY_CHAIN);
    }


    /**
     * Holder class: the singleton is built when InnerClass is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InnerClass {
        private static final HttpApis CLIENT_REQUEST = new HttpApis();
    }

    private HttpApis() {
    }

    public static class ApiServiceDefaultFactory<T extends IApiService> implements Factory<T> {

        @Override
        public T create(Class<T> tClass) {
            T jo = null;
            // The class needs a public constructor, and the first one getConstructors returns must
            // take no parameters. Checked reflection failures are rethrown as RuntimeException.
            try {
                //当构造函数为无参数时
                jo = tClass.cast(tClass.getConstructors()[0].newInstance());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            return jo;
        }
    }
}
