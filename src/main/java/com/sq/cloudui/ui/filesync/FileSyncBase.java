/*
 * Declares an abstract class with no members, fields or behavior of its own.
 */
package com.sq.cloudui.ui.filesync;

public abstract class FileSyncBase {
}
