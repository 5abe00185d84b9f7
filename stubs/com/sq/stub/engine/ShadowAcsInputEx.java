/*
 * STAND-IN for the input side of the native streaming engine: a Robolectric shadow of AcsInputEx,
 * registered in robolectric.properties. The touch, key, text and sensor input the Java side sends to
 * the phone is taken and kept, one line each, in ShadowAcsPlayer.received.
 */
package com.sq.stub.engine;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.core.AcsInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(AcsInputEx.class)
public class ShadowAcsInputEx {
    @Implementation
    protected static void nativeHandleTouchEvent(AcsInput.TouchSample sample) {
        ShadowAcsPlayer.received.add("touch " + sample.getAction());
    }

    @Implementation
    protected static void nativeHandleKeyEvent(AcsInput.KeySample sample) {
        ShadowAcsPlayer.received.add("key " + sample.action + " " + sample.keyCode);
    }

    @Implementation
    protected static void nativeHandleTextInput(String text) {
        ShadowAcsPlayer.received.add("text " + text);
    }

    @Implementation
    protected static void nativeHandleSensorEvent(AcsInput.SensorSample sample) {
        ShadowAcsPlayer.received.add("sensor " + sample.sensorType + " " + Arrays.toString(Arrays.copyOf(sample.values, sample.valueCount)));
    }
}
