/*
 * Hands out one shared factory that lazily builds and caches one client for each request family:
 * client, consumer, open and speed-shield APIs. The first three getters read host, cloud
 * environment and project id from HttpConfig, while the speed-shield getter takes its endpoint and
 * identity from its own arguments. Every getter calls init with the HttpConfig log flag right
 * after construction. A cached client keeps the settings it was built with until restart() drops
 * it, and the next call after that rebuilds it from the current values.
 */
package com.zallevan.client.request.cpc;

import com.zallevan.client.request.cpc.clientapi.ClientApiReqImpl;
import com.zallevan.client.request.cpc.clientapi.IClientApiReq;
import com.zallevan.client.request.cpc.consumerapi.ConsumerApiReqImpl;
import com.zallevan.client.request.cpc.consumerapi.IConsumerApiReq;
import com.zallevan.client.request.cpc.openapi.IOpenApiReq;
import com.zallevan.client.request.cpc.openapi.OpenApiReqImpl;
import com.zallevan.client.request.cpc.speedshieldapi.ISpeedShieldApiReq;
import com.zallevan.client.request.cpc.speedshieldapi.SpeedShieldApiReqImpl;

/**
 * request factory for the api requests.
 */
public class CpcApiRequestFactory {
    private static final String TAG = "CpcApiRequestFactory";
    private IClientApiReq mClientApiRequest;
    private IConsumerApiReq mConsumerApiRequest;
    private IOpenApiReq mOpenApiRequest;
    private ISpeedShieldApiReq mSpeedShieldApiRequest;

    private CpcApiRequestFactory() {
    }

    /**
     * request api type.
     */
    public enum ApiReqType {
        OPEN_API_REQ, CONSUMER_API_REQ, CLIENT_API_REQ, SPEED_SHIELD_API_REQ
    }

    /**
     * The instance lives in the InnerClass holder, so it is built when that holder is first
     * initialized. The JVM runs class initialization once, so every caller gets the same object.
     */
    public static CpcApiRequestFactory getInstance() {
        return InnerClass.clientRequest;
    }

    /**
     * Built on the first call from the HttpConfig values read at that moment. Later calls return
     * the cached object even if HttpConfig has changed since.
     */
    public IClientApiReq getClientApiRequest() {
        if (null == mClientApiRequest) {
            mClientApiRequest = new ClientApiReqImpl(HttpConfig.getCurHost(),
                    HttpConfig.getCloudEnv(), HttpConfig.getProjectId());
            mClientApiRequest.init(HttpConfig.isEnableLog());
        }
        return mClientApiRequest;
    }

    /**
     * Same build-once-and-cache rule as the client getter. Only restart() makes it pick up new
     * HttpConfig values.
     */
    public IConsumerApiReq getConsumerApiRequest() {
        if (null == mConsumerApiRequest) {
            mConsumerApiRequest = new ConsumerApiReqImpl(HttpConfig.getCurHost(),
                    HttpConfig.getCloudEnv(), HttpConfig.getProjectId());
            mConsumerApiRequest.init(HttpConfig.isEnableLog());
        }
        return mConsumerApiRequest;
    }

    /**
     * Same build-once-and-cache rule as the client getter. Only restart() makes it pick up new
     * HttpConfig values.
     */
    public IOpenApiReq getOpenApiRequest() {
        if (null == mOpenApiRequest) {
            mOpenApiRequest = new OpenApiReqImpl(HttpConfig.getCurHost(),
                    HttpConfig.getCloudEnv(), HttpConfig.getProjectId());
            mOpenApiRequest.init(HttpConfig.isEnableLog());
        }
        return mOpenApiRequest;
    }

    /**
     * Only the first call's arguments take effect. Once a client exists, later calls with a
     * different domain, node, person, user or token still get the cached one until restart()
     * clears it.
     */
    public ISpeedShieldApiReq getSpeedShieldApiRequest(String speedShieldDomain,
                                                       String speedNodeName,
                                                       String authShieldDomain, String personId,
                                                       String userId, String speedToken) {
        if (null == mSpeedShieldApiRequest) {
            mSpeedShieldApiRequest = new SpeedShieldApiReqImpl(speedShieldDomain,
                    speedNodeName, authShieldDomain, personId, userId, speedToken);
            mSpeedShieldApiRequest.init(HttpConfig.isEnableLog());
        }
        return mSpeedShieldApiRequest;
    }

    /**
     * Drops all four cached clients without touching them. Code holding the old references keeps
     * using them, while the next getter calls build fresh ones.
     */
    public void restart() {
        mClientApiRequest = null;
        mConsumerApiRequest = null;
        mOpenApiRequest = null;
        mSpeedShieldApiRequest = null;
    }

    public static class InnerClass {
        private final static CpcApiRequestFactory clientRequest = new CpcApiRequestFactory();

        private InnerClass() {
        }
    }
}
