/*
 * Empty class with no fields or methods.
 */
package com.sq.cloud.flutter.base;

public class FlutterComponentBase {}
