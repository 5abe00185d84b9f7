package com.sq.sdkhotfix.bean;

/**
 * Stand-in (hot-fix library, not served).
 */
public enum LoadJarType {
    AUTO
}
