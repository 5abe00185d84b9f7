package com.sq.base;

/**
 * Stand-in for the hot-fix library's base (not served): it has nothing to set up.
 */
public final class UnionSdkBase {

    public static void init() {
    }
}
