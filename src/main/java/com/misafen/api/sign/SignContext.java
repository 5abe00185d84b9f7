/*
 * Declares an empty abstract type for signers; HttpApiRequest passes null.
 */
package com.misafen.api.sign;

public abstract class SignContext {
}
