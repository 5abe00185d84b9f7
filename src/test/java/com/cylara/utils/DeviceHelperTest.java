/*
 * Checks that DeviceHelper.grantBoxid returns a box id already saved in the persist.sys.boxid
 * property.
 */
package com.cylara.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {
    @Test
    public void aRandomBoxIdSavedByAnEarlierRunIsKept() throws Exception {
        // The id an earlier run saved when the device had no usable interface MAC.
        String saved = UUID.randomUUID().toString();
        // SystemProperties is a hidden Android class, so its set method is reached through
        // reflection, and the value is read back by the call below.
        Class<?> properties = Class.forName("android.os.SystemProperties");
        properties.getMethod("set", String.class, String.class).invoke(null, "persist.sys.boxid", saved);

        assertEquals(saved, DeviceHelper.grantBoxid(RuntimeEnvironment.getApplication()));
    }
}
