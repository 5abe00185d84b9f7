/*
 * Declares an empty interface with no constants or methods.
 */
package com.misafen.api;

public interface ApiConst {
}
