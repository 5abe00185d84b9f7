/*
 * Stand-in for the hot-fix library's base (not served): it has nothing to set up.
 */
package com.sq.base;

public final class UnionSdkBase {

    public static void init() {
    }
}
