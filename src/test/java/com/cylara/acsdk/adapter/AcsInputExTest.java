/*
 * Drives a bound SurfaceView with touch and key events and records, through a Robolectric shadow
 * of AcsInputEx's native input methods, which samples reach the engine; a second test feeds a
 * location report with no cell data and passes if it returns without throwing. The shadow's static
 * call list lives for the whole run, so the touch test clears it after binding the view and before
 * sending any event.
 */
package com.cylara.acsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.media.play.SurfaceViewInput;
import com.cylara.acsdk.sensor.LocationControl;
import com.cylara.utils.AppContext;

import permissionstore.PermissionStore;
import permissionbean.PermissionItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AcsInputExTest.RecordingInput.class)
public class AcsInputExTest {
    /** Records what reaches the engine's input calls. */
    @Implements(AcsInputEx.class)
    public static class RecordingInput {
        /**
         * One list shared by every call and every test in the run, which is why it is cleared
         * before events are sent.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeHandleTouchEvent(AcsInput.TouchSample s) {
            // Records the action, the finger count and the first finger's string form, which
            // prints here as 0,0.250,0.750.
            calls.add("touch " + s.action + " " + s.fingerCount + " " + s.fingers[0]);
        }

        @Implementation
        protected static void nativeHandleKeyEvent(AcsInput.KeySample s) {
            calls.add("key " + s.action + " " + s.keyCode);
        }
    }

    @Test
    public void touchAndKeyOnTheVideoViewReachTheEngine() {
        AppContext.initialize(RuntimeEnvironment.getApplication());
        IPlayer.setFeature(IPlayer.ACS_PLAYER);
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // Gives the view a size of 1000 by 2000, so a touch at 250,1500 maps to 250/1000 = 0.250
        // and 1500/2000 = 0.750.
        view.layout(0, 0, 1000, 2000);
        new SurfaceViewInput().bindVideoView(view);
        RecordingInput.calls.clear();

        long now = SystemClock.uptimeMillis();
        // Android's action codes are 0 for down and 1 for up, which is why the two touches record
        // as 0 and 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 1500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 250, 1500, 0));
        // ACTION_DOWN is 0 and KEYCODE_BACK is 4 in Android, giving the recorded "key 0 4".
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // coordinates leave as fractions of the view; a cancelled touch leaves as a release
        assertEquals(List.of("touch 0 1 0,0.250,0.750", "touch 1 1 0,0.250,0.750", "key 0 4"), RecordingInput.calls);
    }

    @Test
    public void baseStationReportWithoutServiceDoesNotCrash() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initialize(app);
        IPlayer.setFeature(IPlayer.ACS_PLAYER);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the user allowed location in the app's permission settings
        PermissionStore.getInstance().savePermissionItems(List.of(new PermissionItemBean("APP_LOCATION", "", "", true, null)));
        // The shadow configured is that of the manager AppMain returns, so the operator and cell
        // settings below apply to that instance.
        ShadowTelephonyManager telephony = shadowOf(AppMain.getTelephonyManager());
        telephony.setNetworkOperator("46000");
        // no service: no cell location and no cell list
        telephony.setCellLocation(null);
        telephony.setAllCellInfo(null);
        // No assertion follows, so the test passes as long as the report returns without an
        // exception.
        LocationControl.onBaseStationInfo();
    }
}
