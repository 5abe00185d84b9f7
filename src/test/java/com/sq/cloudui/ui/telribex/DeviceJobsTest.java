package com.sq.cloudui.ui.telribex;

import static com.sq.cloudui.ui.telribex.HomeDevicesTest.await;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.cards;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.names;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.R;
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

import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs on a device from the home tab's settings popup and the empty home page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class DeviceJobsTest {
    private static final String DEVICE = "consumerapi/cp/v1/user/device/";
    private BackendState state;
    private BackendState.User user;
    private ActivityController<CompositeActivity> page;

    @BeforeClass
    public static void startBackend() throws Exception {
        HomeTestApplication.backend = BackendServer.start("lic-jobs");
    }

    @AfterClass
    public static void stopBackend() {
        HomeTestApplication.backend.stop();
    }

    @Before
    public void setUp() {
        state = HomeTestApplication.backend.state();
        user = state.login("1370000" + state.nextId(), null, null);
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (HomeDevicesTest.home != null) {
            HomeDevicesTest.home.pause().stop().destroy();
            HomeDevicesTest.home = null;
        }
    }

    /** Opens the home tab and waits until its list is this user's: count and first alias (not a list left from before). */
    private static MainActivity home(BackendState.User user, int count, String first) throws Exception {
        MainActivity activity = startHome(user);
        awaitLonger(() -> {
            RecyclerView rv = activity.findViewById(R.id.rv_card_list_device);
            RecyclerView.ViewHolder holder = rv == null ? null : rv.findViewHolderForAdapterPosition(0);
            return holder != null && rv.getAdapter().getItemCount() == count
                    && first.contentEquals(((TextView) holder.itemView.findViewById(R.id.bp_cpl_tv_device_name)).getText());
        });
        return activity;
    }

    /** The settings button takes one click a second of wall-clock time (ClickUtil reads Calendar). */
    private static void clickSetting(MainActivity activity, int textId) throws InterruptedException {
        Thread.sleep(1100);
        HomeDevicesTest.clickSetting(activity, textId);
    }

    /** Up to three rounds of await, for steps that wait on the stand-in's answers when the machine is busy (still bounded). */
    private static void awaitLonger(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2 && !done.getAsBoolean(); i++) {
            try {
                await(done);
            } catch (AssertionError timedOut) {
                // one more round
            }
        }
        await(done);
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
    }

    private static String requestAfter(int index, String path) {
        List<BackendServer.Received> all = HomeTestApplication.backend.received();
        synchronized (all) {
            return all.subList(index, all.size()).stream().map(r -> r.path).filter(path::equals).findFirst().orElse(null);
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void resetThenRebootReachTheBackendAndAResetWaitsForTheReboot() throws Exception {
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        MainActivity activity = home(user, 1, "Alpha");

        clickSetting(activity, R.string.bp_ui_reset_cp);
        confirmLatestDialog();
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_request_success)));
        assertTrue(HomeTestApplication.backend.lastRequest(DEVICE + "reset").body.contains(String.valueOf(alpha.cpTnUserDeviceId)));

        clickSetting(activity, R.string.bp_ui_cp_reboot);
        confirmLatestDialog();
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_reboot_api_request_success_tip)));
        assertTrue(HomeTestApplication.backend.lastRequest(DEVICE + "restart").body.contains(String.valueOf(alpha.cpTnUserDeviceId)));

        // While the phone reboots, a reset is refused on the page and sends nothing.
        int requests = HomeTestApplication.backend.received().size();
        clickSetting(activity, R.string.bp_ui_reset_cp);
        confirmLatestDialog();
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_device_reboot_tip)));
        assertNull(requestAfter(requests, DEVICE + "reset"));
    }

    @Test
    public void hideTakesTheDeviceOffTheList() throws Exception {
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        state.addDevice(user, "Beta", 30);
        MainActivity activity = home(user, 2, "Alpha");

        clickSetting(activity, R.string.bp_ui_cp_hide);
        // The countdown notice closes on its own, then the hide goes out (no lock password is set).
        awaitLonger(() -> alpha.enableHide);
        RecyclerView rv = cards(activity);
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Beta"), names(rv));
    }

    @Test
    public void shareToANamedUserPutsTheDeviceOnTheirList() throws Exception {
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        BackendState.User viewer = state.login(null, "viewer" + state.nextId() + "@example.com", null);
        MainActivity activity = home(user, 1, "Alpha");

        clickSetting(activity, R.string.bp_ui_cp_share);
        page = Robolectric.buildActivity(CompositeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((TextView) page.get().findViewById(R.id.bp_auth_share_auth_duration)).setText("2");
        ((TextView) page.get().findViewById(R.id.bp_auth_share_account)).setText(viewer.email);
        page.get().findViewById(R.id.bp_btn_share_device_specify_submit).performClick();
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_share_success)));
        assertEquals(List.of(alpha), state.devicesOf(viewer));
    }

    @Test
    public void freeTrialOnTheEmptyHomeGivesAPhone() throws Exception {
        BackendState.Goods free = new BackendState.Goods();
        free.itemCode = "trial";
        free.itemName = "Trial";
        free.skuCode = "trial-1d";
        free.skuName = "1 day";
        free.validDays = 1;
        state.goods.add(free);
        MainActivity activity = startHome(user);

        awaitLonger(() -> activity.findViewById(R.id.bp_cpl_card_free_buy) != null && activity.findViewById(R.id.bp_cpl_card_free_buy).isShown());
        activity.findViewById(R.id.bp_tv_sku_free_buy_submit).performClick();
        awaitLonger(() -> state.devicesOf(user).size() == 1);
        assertEquals(1, cards(activity).getAdapter().getItemCount());
    }
}
