package com.sq.sdk.cloudgame;

import com.zallevan.client.widget.BaseStartLoadingView;

/**
 * The caller's loading screen for the start of a session; null keeps the SDK's own.
 */
public class LoadingUIConfig {
    public BaseStartLoadingView startLoadingView;
}
