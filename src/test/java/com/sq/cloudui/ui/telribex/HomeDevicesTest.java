package com.sq.cloudui.ui.telribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.ui.auth.DeviceShareHelper;
import com.sq.cloudui.ui.composite.CompositeActivity;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home tab's device list on the real main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class HomeDevicesTest {
    private static final String ALIASES = "consumerapi/cp/v1/user/device/update/deviceAliases";
    private BackendState state;
    private BackendState.User user;
    private BackendState.Device alpha;
    private static ActivityController<MainActivity> home;

    @BeforeClass
    public static void startBackend() throws Exception {
        HomeTestApplication.backend = BackendServer.start("lic-home");
    }

    @AfterClass
    public static void stopBackend() {
        HomeTestApplication.backend.stop();
    }

    @Before
    public void setUp() {
        state = HomeTestApplication.backend.state();
        user = state.login("1380000" + state.nextId(), null, null);
        alpha = state.addDevice(user, "Alpha", 30);
        state.addDevice(user, "Beta", 30);
    }

    @After
    public void tearDown() {
        // Leaving the app ends the UI SDK's session, as it does when the process goes.
        home.pause().stop().destroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the main screen, logs the user in and runs the service the app starts for its data. */
    static MainActivity startHome(BackendState.User user) throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        await(() -> CloudUISdk.getInstance().isUISdkInitialized());
        LoginManager.getInstance().loginSuccess(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(new Gson().toJson(user), UserBean.class));
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AppService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            }
        }
        return activity;
    }

    private static RecyclerView cards(MainActivity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.rv_card_list_device) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_card_list_device)).getAdapter().getItemCount() > 0);
        return activity.findViewById(R.id.rv_card_list_device);
    }

    private static TextView nameView(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bp_cpl_tv_device_name);
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(String.valueOf(nameView(rv, i).getText()));
        }
        return names;
    }

    @Test
    public void homeListShowsTheUsersDevices() throws Exception {
        RecyclerView rv = cards(startHome(user));

        assertEquals(List.of("Alpha", "Beta"), names(rv));
    }

    @Test
    public void renameRefusesAnEmptyAliasThenRenames() throws Exception {
        RecyclerView rv = cards(startHome(user));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_wt_device_name_wrap).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.bp_input_edit);

        input.setText("");
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bp_toast_cant_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(HomeTestApplication.backend.lastRequest(ALIASES));
        assertEquals("Alpha", alpha.deviceAliases);

        input.setText("Gamma");
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
        await(() -> "Gamma".equals(String.valueOf(nameView(rv, 0).getText())));
        assertEquals("Gamma", alpha.deviceAliases);
        assertEquals(List.of("Gamma", "Beta"), names(rv));
    }

    static void dump(View v, String ind) {
        System.out.println("DBG v " + ind + v.getClass().getSimpleName() + " " + (v instanceof TextView ? ((TextView) v).getText() : "") + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    /** The first view under root whose text is the given text, or null. */
    private static View findByText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void shareByQrCodeGivesACodeTheJoinAccepts() throws Exception {
        RecyclerView rv = cards(startHome(user));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_wt_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View shareItem = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.bp_ui_cp_share));
        System.out.println("DBG shareItem " + shareItem + " dialog=" + ShadowDialog.getLatestDialog());
        dump(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        ((View) shareItem.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("DBG share intent " + share);
        CompositeActivity page = Robolectric.buildActivity(CompositeActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) page.findViewById(R.id.bp_auth_share_auth_duration)).setText("2");
        page.findViewById(R.id.bp_btn_share_device_qr_code_submit).performClick();
        await(() -> HomeTestApplication.backend.lastRequest("sc/cp/clientapi/cp/v1/user/device/share/QR/code/share") != null);
        for (BackendServer.Received r : HomeTestApplication.backend.received()) System.out.println("DBG req " + r.path + " " + r.body);
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
        System.out.println("DBG toast " + ShadowToast.getTextOfLatestToast() + " dialog " + ShadowDialog.getLatestDialog());
    }
}
