package com.zallevan.client.request.cpc;

/**
 * Single entry point; the flag passed to init decides whether sn is used.
 */
public interface IApiRequest {

    /**
     * 设置是否使用 sn
     * @param useSn
     */
    void init(boolean useSn);
}
