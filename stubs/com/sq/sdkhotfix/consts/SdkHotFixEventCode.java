/*
 * Stand-in (hot-fix library, not served): the results CloudSdkSuper reads by ordinal.
 */
package com.sq.sdkhotfix.consts;

public enum SdkHotFixEventCode {
    NO_UPDATE,
    HOT_FIX_SUCCESS,
    HOT_FIX_FAIL
}
