/*
 * Exercises Dialogs.showEditDeviceNameDialog on a bare AppCompatActivity, with Phone1 as the
 * current name and a callback that appends each accepted name to names. renameTo opens the dialog,
 * types into its input and presses the first button. It idles the main looper after opening and
 * after the press, so the dialog shows and its result is delivered. names is shared by both
 * renames in the one test, so its size shows whether the second call reached the callback.
 */
package com.sq.cloudui.pub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sq.cloudui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The edit-device-name dialog on an Activity (the empty name is refused in HomeDevicesTest's rename). */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final List<String> names = new ArrayList<>();

    private void renameTo(AppCompatActivity activity, String typed) {
        Dialogs.showEditDeviceNameDialog(activity, "Phone1", names::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Each renameTo opens a new dialog, so the latest dialog is the one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bp_input_edit)).setText(typed);
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filteredNewNameReachesTheCallbackAndAnUnchangedOneIsRefused() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Characters outside the allowed set (here the space) are filtered out as they are typed.
        renameTo(activity, "My phone");
        // Only the filtered text reaches the callback, and exactly once.
        assertEquals("[Myphone]", names.toString());

        renameTo(activity, "Phone1");
        assertEquals(activity.getString(R.string.bp_ui_name_not_modify), ShadowToast.getTextOfLatestToast());
        // The unchanged name produced the toast and added no second entry.
        assertEquals(1, names.size());
    }
}
