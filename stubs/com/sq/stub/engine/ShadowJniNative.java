/*
 * STAND-IN for the native engine (libacsdk-*, not available here): a Robolectric shadow, registered
 * in robolectric.properties, for the one answer the Java side cannot go on without. The engine's
 * other native methods answer defaults (instrumentedPackages=com.cylara.). wssKeyStore hands out
 * the TLS key store the engine shares with the cloud phone: here the stand-in device's.
 */
package com.sq.stub.engine;

import com.cylara.acsdk.adapter.JniNative;
import com.sq.stub.device.DeviceKeyStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyStore;

@Implements(JniNative.class)
public class ShadowJniNative {
    @Implementation
    protected static KeyStore wssKeyStore(boolean migrate) {
        return DeviceKeyStore.get();
    }
}
