/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.sq.cloudui.ui.flutter;

public abstract class FlutterUiBase {
}
