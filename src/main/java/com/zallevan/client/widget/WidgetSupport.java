/*
 * Declares an abstract class with no members, usable only as a type.
 */
package com.zallevan.client.widget;

public abstract class WidgetSupport {
}
