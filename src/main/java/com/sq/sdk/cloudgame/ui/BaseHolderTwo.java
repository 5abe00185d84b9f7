/*
 * Declares an empty abstract class with no members at all.
 */
package com.sq.sdk.cloudgame.ui;

public abstract class BaseHolderTwo {
}
