package com.sq.sdkhotfix.consts;

/**
 * Stand-in (hot-fix library, not served): the results CloudSdkSuper reads by ordinal.
 */
public enum SdkHotFixEventCode {
    NO_UPDATE,
    HOT_FIX_SUCCESS,
    HOT_FIX_FAIL
}
