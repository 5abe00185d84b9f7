package com.cloud.web.core;

import base.BridgeResponse;

/**
 * 基础Web模块。
 */
public class CommonWebViewActivity extends BridgeResponse {

}
