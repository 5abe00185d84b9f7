/*
 * Declares an empty abstract class that adds no state or behavior to subclasses.
 */
package com.cloud.permission;

public abstract class DialogParamsBase {}
