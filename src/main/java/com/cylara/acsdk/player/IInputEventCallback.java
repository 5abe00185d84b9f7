/*
 * Callback receiving each touch sample as an AcsInput.TouchSample.
 */
package com.cylara.acsdk.player;

import com.cylara.acsdk.core.AcsInput;

public interface IInputEventCallback {
    void onTouch(AcsInput.TouchSample sample);
}
