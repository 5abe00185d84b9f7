/*
 * Empty abstract class with no members and no behavior.
 */
package com.sq.cloudui.common.util;

public abstract class UtilBase {}
