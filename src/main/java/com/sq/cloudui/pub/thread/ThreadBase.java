/*
 * Declares an empty abstract type with no members.
 */
package com.sq.cloudui.pub.thread;

public abstract class ThreadBase {
}
