/*
 * An empty abstract class that declares no fields or methods.
 */
package com.sq.cloudui.wiget;

public abstract class WidgetBase{
}
