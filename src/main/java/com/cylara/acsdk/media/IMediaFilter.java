/*
 * Contract for one stage of a FilterManager chain: lifecycle, data processing and named updates.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

public interface IMediaFilter {
    void setup(Bundle bundle);
    void start();
    void quit();
    void release();
    void pause(boolean pause);
    boolean isStarted();
    boolean process(Object input);
    void update(String action, Object param);
}
