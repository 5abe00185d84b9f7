package com.zallevan.client.api;

/**
 * Business type of a start.
 */
public enum CloudAppBizType {
    NORMAL
}
