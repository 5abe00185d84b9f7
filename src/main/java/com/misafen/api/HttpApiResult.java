/*
 * Declares an empty class with no fields or methods.
 */
package com.misafen.api;

public class HttpApiResult {
}
