/*
 * Defines an abstract class that declares no fields or methods at all.
 */
package com.cloud.permission;

public abstract class DialogFactoryContract {}
