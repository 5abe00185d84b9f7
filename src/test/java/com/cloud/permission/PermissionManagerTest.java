/*
 * Robolectric tests of PermissionManager's request flows. A request for a permission not yet held
 * starts PermissionActivity, and answer plays the system's part by building that activity from the
 * started intent and feeding it a result. The tests cover a grant after the explanation dialog
 * (and a second request answered at once), a denial reported to a callback, and the overlay
 * permission, reported only when its settings screen returns. They also cover cancellation by the
 * dialog's second button. The shared listener writes each callback into events in call order, so
 * tests compare whole sequences.
 */
package com.cloud.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.cloud.permission.activity.PermissionActivity;
import com.cloud.permission.listener.OnPermissionResultXListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final OnPermissionResultXListener listener = new OnPermissionResultXListener() {
        @Override
        public void onPermissionRequestSuccess(String... permissions) {
            events.add("granted " + Arrays.toString(permissions));
        }

        @Override
        public void onPermissionRequestFailed(String... permissions) {
            events.add("denied " + Arrays.toString(permissions));
        }

        @Override
        public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {
            // Only the cancelled flag is recorded; the granted and denied arrays show in the
            // preceding entry.
            events.add("complete cancelled=" + cancelled);
        }
    };

    /**
     * Plays the system's part: runs the PermissionActivity that was started and answers it.
     */
    private void answer(Intent started, int result) {
        // Fails early if the manager started something other than PermissionActivity.
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).create().get();
        // The asked permissions come from the intent's bundle_permission extra, so the answer
        // covers exactly what the manager asked for.
        String[] asked = started.getStringArrayExtra("bundle_permission");
        if (result == PackageManager.PERMISSION_GRANTED) {
            // On a grant the shadow application also gets the permissions, so later permission
            // checks see them; on a denial nothing changes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Every asked permission gets the same result; two permissions answered with
        // PERMISSION_DENIED give {-1, -1}.
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(65280, asked, results);
    }

    @Test
    public void grantedAfterTheExplanationDialog() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // With true a dialog appears before any activity starts, as the next lines check.
        PermissionManager.getInstance().requestPermissionsWithListener(page, true, listener, Manifest.permission.CAMERA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The first button goes on with the request; idling then runs the start of
        // PermissionActivity, which is read from the page.
        dialog.findViewById(com.sq.cloudui.R.id.bp_dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(shadowOf(page).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);

        assertEquals(Arrays.asList("granted [android.permission.CAMERA]", "complete cancelled=false"), events);
        // Once granted, a new request answers at once, without dialog or activity.
        events.clear();
        // CAMERA is now granted, so the same two events arrive synchronously, with no dialog, idle
        // or answer.
        PermissionManager.getInstance().requestPermissionsWithListener(page, true, listener, Manifest.permission.CAMERA);
        assertEquals(Arrays.asList("granted [android.permission.CAMERA]", "complete cancelled=false"), events);
    }

    @Test
    public void deniedEndsInTheDeniedCallback() {
        Application app = RuntimeEnvironment.getApplication();
        String[][] result = new String[2][];

        // Started from the Application with false, no dialog appears and the PermissionActivity
        // intent is read from the application's shadow.
        PermissionManager.getInstance().requestPermissionsWithCallback(app, false,
                (granted, denied, cancelled) -> {
                    result[0] = granted;
                    result[1] = denied;
                }, Manifest.permission.RECORD_AUDIO);
        answer(shadowOf(app).getNextStartedActivity(), PackageManager.PERMISSION_DENIED);

        // Nothing granted is reported as an empty array, not null.
        assertArrayEquals(new String[0], result[0]);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, result[1]);
    }

    @Test
    public void overlayPermissionIsReportedWhenItsSettingsScreenReturns() {
        Application app = RuntimeEnvironment.getApplication();
        String[][] result = new String[2][];
        String[] asked = {Manifest.permission.SYSTEM_ALERT_WINDOW};

        PermissionManager.getInstance().requestPermissionsWithCallback(app, false,
                (granted, denied, cancelled) -> {
                    result[0] = granted;
                    result[1] = denied;
                }, asked);
        // For the overlay permission the activity also opens its settings screen for a result,
        // read from the activity.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // the runtime dialog answers at once; the user is still in the settings screen
        activity.onRequestPermissionsResult(65280, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(result[1]);

        // the user turns the overlay on in the settings screen and comes back
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        // The outcome follows the overlay check on return, not the earlier denied runtime result.
        assertArrayEquals(asked, result[0]);
        assertArrayEquals(new String[0], result[1]);
    }

    @Test
    public void closingTheDialogCancelsTheRequest() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        PermissionManager.getInstance().requestPermissionsWithListener(page, true, listener, Manifest.permission.CAMERA);
        // The second button closes the dialog without starting an activity; the request ends as
        // denied with cancelled true.
        ShadowDialog.getLatestDialog().findViewById(com.sq.cloudui.R.id.bp_dialog_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("denied [android.permission.CAMERA]", "complete cancelled=true"), events);
    }
}
