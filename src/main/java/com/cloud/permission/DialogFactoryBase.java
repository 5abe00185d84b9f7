/*
 * An abstract class with no members, so subclasses inherit nothing from it.
 */
package com.cloud.permission;

public abstract class DialogFactoryBase {
}
