/*
 * Holds one static method that does nothing when called.
 */
package com.sq.sdk.cloudgame.ui;

public abstract class EmptyHelper {
    public static void noop() {
    }
}
