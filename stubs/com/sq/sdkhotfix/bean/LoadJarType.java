/*
 * Stand-in (hot-fix library, not served).
 */
package com.sq.sdkhotfix.bean;

public enum LoadJarType {
    AUTO
}
