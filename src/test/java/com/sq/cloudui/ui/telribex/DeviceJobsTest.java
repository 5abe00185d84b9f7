/*
 * Runs device tasks from the home tab against one BackendServer. HomeTestApplication.backend holds
 * that server from BeforeClass to AfterClass, and all tests in the class share it. Each test logs
 * in a new user, seeds devices, shares or goods straight into BackendState, and opens MainActivity
 * through HomeDevicesTest.startHome. It then clicks through popups and dialogs, checking toasts,
 * the home card list, MemoryHolder's device list and the requests the server recorded. Because the
 * server's state outlives each test, the helpers match a list by its count and its contents, and
 * tearDown clears goods and the UI config and destroys the screens.
 */
package com.sq.cloudui.ui.telribex;

import static com.sq.cloudui.ui.telribex.HomeDevicesTest.await;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.cards;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.logIn;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.names;
import static com.sq.cloudui.ui.telribex.HomeDevicesTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.composite.CompositeActivity;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.telribex.view.TelriBexFragment;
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
    /**
     * Path prefix of the device calls, used to look up recorded reset and restart requests.
     */
    private static final String DEVICE = "consumerapi/cp/v1/user/device/";
    /**
     * Path prefix of the share calls, used to find the designated share request.
     */
    private static final String SHARE = "sc/cp/clientapi/cp/v1/user/device/share/";
    /**
     * State of the shared server, taken afresh in setUp.
     */
    private BackendState state;
    /**
     * A new user for each test, so the devices and shares left by earlier tests never appear on
     * its lists.
     */
    private BackendState.User user;
    /**
     * Share page opened by the share test, destroyed in tearDown when set.
     */
    private ActivityController<CompositeActivity> page;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class; HomeTestApplication reads the server from this static field.
        HomeTestApplication.backend = BackendServer.start("lic-jobs");
    }

    @AfterClass
    public static void stopBackend() {
        HomeTestApplication.backend.stop();
    }

    @Before
    public void setUp() {
        state = HomeTestApplication.backend.state();
        // The id from nextId makes each test's phone number distinct, because users from earlier
        // tests stay in the state.
        user = state.login("1370000" + state.nextId(), null, null);
    }

    @After
    public void tearDown() {
        // Only goods and the UI config are reset here; users, devices and shares remain.
        state.goods.clear();
        state.uiConfig = null;
        if (page != null) {
            page.pause().stop().destroy();
        }
        // The home activity is kept in a static field of HomeDevicesTest; setting it to null stops
        // a later test from destroying it again.
        if (HomeDevicesTest.home != null) {
            HomeDevicesTest.home.pause().stop().destroy();
            HomeDevicesTest.home = null;
        }
    }

    /** Opens the home tab and waits until its list is this user's: count and first alias (not a list left from before). */
    private static MainActivity home(BackendState.User user, int count, String first) throws Exception {
        MainActivity activity = startHome(user);
        awaitList(activity, count, first);
        return activity;
    }

    private static void awaitList(MainActivity activity, int count, String first) throws InterruptedException {
        awaitLonger(() -> {
            RecyclerView rv = activity.findViewById(R.id.rv_card_list_device);
            // A holder at position 0 exists only once the list is laid out with at least one row.
            RecyclerView.ViewHolder holder = rv == null ? null : rv.findViewHolderForAdapterPosition(0);
            // contentEquals compares against the CharSequence that getText returns. Matching the
            // first alias as well as the count rejects a list of the same size left from before.
            return holder != null && rv.getAdapter().getItemCount() == count
                    && first.contentEquals(((TextView) holder.itemView.findViewById(R.id.bp_cpl_tv_device_name)).getText());
        });
    }

    /**
     * Picks a list from the home title's menu: 0 all phones, 1 shared by me, 2 shared with me. It
     * waits first until the stand-in has had no request for half a second, so that no answer to an
     * earlier list request lands after the pick.
     */
    private static void showList(MainActivity activity, int position) throws InterruptedException {
        // seen[0] holds the last request count and seen[1] the time it last changed; an array is
        // used so the lambda can update both. Every new request restarts the 500 ms quiet window.
        long[] seen = {0, System.currentTimeMillis()};
        await(() -> {
            if (HomeTestApplication.backend.received().size() != seen[0]) {
                seen[0] = HomeTestApplication.backend.received().size();
                seen[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - seen[1] > 500;
        });
        // Clicking the toolbar title opens the menu popup.
        activity.findViewById(R.id.bp_toolbar_title).performClick();
        await(() -> activity.findViewById(R.id.pb_device_title_slide_popup_rv) != null);
        RecyclerView menu = activity.findViewById(R.id.pb_device_title_slide_popup_rv);
        // Idling binds the menu's rows, so the holder at the chosen position exists.
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits until the home list shows this many cards of the share list by me (else with me); gives their phones. */
    private static List<DeviceMachine> awaitShareList(MainActivity activity, boolean byMe, int count) throws InterruptedException {
        // The list reference is read once, before the wait, and every poll checks that same list
        // object.
        List<DeviceMachine> shown = MemoryHolder.INSTANCE.getAllDeviceMachineList();
        awaitLonger(() -> activity.findViewById(R.id.rv_card_list_device) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_card_list_device)).getAdapter().getItemCount() == count
                && shown.size() == count && shown.stream().allMatch(d -> d.getAuthDeviceBean() != null && d.isBeShared() != byMe));
        return shown;
    }

    /** The member list of the members page that is showing, or null. */
    private static RecyclerView memberList() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The members page is found among the shown dialogs by its member list view.
            if (dialog.isShowing() && dialog.findViewById(R.id.bp_rv_member_list) != null) {
                return dialog.findViewById(R.id.bp_rv_member_list);
            }
        }
        return null;
    }

    /** The settings button takes one click a second of wall-clock time (ClickUtil reads Calendar). */
    private static void clickSetting(MainActivity activity, int textId) throws InterruptedException {
        // 1100 ms leaves a 100 ms margin over the one-second limit.
        Thread.sleep(1100);
        HomeDevicesTest.clickSetting(activity, textId);
    }

    /** Up to three rounds of await, for steps that wait on the stand-in's answers when the machine is busy (still bounded). */
    private static void awaitLonger(BooleanSupplier done) throws InterruptedException {
        // At most two awaits run with their timeouts ignored, and the last await's timeout fails
        // the test. The loop stops early once the condition holds.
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
        // The first dialog button confirms.
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
    }

    private static String requestAfter(int index, String path) {
        List<BackendServer.Received> all = HomeTestApplication.backend.received();
        // Locks the list while reading it, since requests may be appended during the read. Only
        // requests from index onward are searched, and the path is returned, or null if none
        // matches.
        synchronized (all) {
            return all.subList(index, all.size()).stream().map(r -> r.path).filter(path::equals).findFirst().orElse(null);
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void resetThenRebootReachTheBackendAndAResetWaitsForTheReboot() throws Exception {
        // One device with the alias Alpha, so the home list waits for one card named Alpha.
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        MainActivity activity = home(user, 1, "Alpha");

        clickSetting(activity, R.string.bp_ui_reset_cp);
        confirmLatestDialog();
        // showedToast finds any toast shown, not only the latest.
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_request_success)));
        // The reset request names the device by its user-device id.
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
        // The settings popup of the phone left names it.
        Thread.sleep(1100);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_wt_setting).performClick();
        await(() -> activity.findViewById(R.id.bp_tv_popup_device_name) != null);
        assertEquals("Beta", String.valueOf(((TextView) activity.findViewById(R.id.bp_tv_popup_device_name)).getText()));
    }

    @Test
    public void shareToAUserByPhoneNumberPutsTheDeviceOnTheirList() throws Exception {
        state.addDevice(user, "Alpha", 30);
        state.addDevice(user, "Beta", 30);
        BackendState.User viewer = state.login("1390000" + state.nextId(), null, null);
        MainActivity activity = home(user, 2, "Alpha");

        clickSetting(activity, R.string.bp_ui_cp_share);
        page = Robolectric.buildActivity(CompositeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((TextView) page.get().findViewById(R.id.bp_auth_share_auth_duration)).setText("2");
        TextView account = page.get().findViewById(R.id.bp_auth_share_account);
        // A number no one has is refused with the lookup's answer, and nothing is shared.
        account.setText("13000000000");
        page.get().findViewById(R.id.bp_btn_share_device_specify_submit).performClick();
        // The toast carries the server's lookup message for the unknown number.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no user of phoneNumber 13000000000"));
        assertNull(HomeTestApplication.backend.lastRequest(SHARE + "designated/share"));

        account.setText(viewer.phoneNumber);
        // Keeps the second submit one second after the first, so it is not dropped.
        Thread.sleep(1100);
        page.get().findViewById(R.id.bp_btn_share_device_specify_submit).performClick();
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_share_success)));
        // The share request's targetUserId must equal the viewer's id.
        assertEquals(viewer.id, JsonParser.parseString(HomeTestApplication.backend.lastRequest(SHARE + "designated/share").body)
                .getAsJsonObject().get("targetUserId").getAsString());
        // The viewer, logging in, finds the phone on the home list.
        logIn(viewer);
        awaitList(activity, 1, "Alpha");
    }

    @Test
    public void shareListsShowTheShareToViewerAndOwnerAndCancellingEndsIt() throws Exception {
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        BackendState.User viewer = state.login("1390000" + state.nextId(), null, null);
        state.share(alpha, viewer.userId, 0, 2, false);
        MainActivity activity = home(viewer, 1, "Alpha");
        // Position 2 picks the list shared with me.
        showList(activity, 2);
        assertEquals(alpha.cpTnUserDeviceId, awaitShareList(activity, false, 1).get(0).getCpTnUserDeviceId());

        // The owner sees the phone with its viewer, and cancels the share from its card.
        logIn(user);
        // Waits until the viewer's shared list has emptied, so it is not taken for the owner's
        // list.
        awaitShareList(activity, false, 0);
        showList(activity, 1);
        // The owner's card names the viewer through its auth bean.
        assertEquals(viewer.userId, awaitShareList(activity, true, 1).get(0).getAuthDeviceBean().getUserId());
        clickSetting(activity, R.string.bp_ui_cancel_share);
        await(() -> ShadowToast.showedToast(text(R.string.bp_toast_operate_success)));
        // The server no longer gives the viewer the device.
        assertEquals(List.of(), state.devicesOf(viewer));
        awaitShareList(activity, true, 0);
    }

    @Test
    public void ownerKicksAViewerFromTheMembersThenEndsTheRoom() throws Exception {
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        BackendState.User first = state.login("1390000" + state.nextId(), null, null);
        BackendState.User second = state.login("1390000" + state.nextId(), null, null);
        state.share(alpha, first.userId, 0, 2, false);
        state.share(alpha, second.userId, 1, 2, false);
        MainActivity activity = home(user, 1, "Alpha");
        showList(activity, 1);
        awaitShareList(activity, true, 2);

        clickSetting(activity, R.string.bp_ui_manager_room_member);
        await(() -> memberList() != null && memberList().getAdapter().getItemCount() == 2);
        RecyclerView members = memberList();
        // Kicks the member in the first row; the checks after the confirm show it was the first
        // viewer.
        members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_tv_kick_out_usr).performClick();
        // The viewer is not streaming: the list is fetched again before the kick.
        confirmLatestDialog();
        await(() -> members.getAdapter().getItemCount() == 1);
        assertEquals(List.of(), state.devicesOf(first));
        assertEquals(List.of(alpha), state.devicesOf(second));

        // Ending the room removes the remaining share, which empties the list and takes the device
        // from the second viewer.
        clickSetting(activity, R.string.bp_ui_end_room);
        awaitShareList(activity, true, 0);
        assertEquals(List.of(), state.devicesOf(second));
    }

    @Test
    public void freeTrialOnTheEmptyHomeGivesAPhone() throws Exception {
        // Goods with a one-day validity, so the empty home page shows the free-trial card.
        BackendState.Goods free = new BackendState.Goods();
        free.itemCode = "trial";
        free.itemName = "Trial";
        free.skuCode = "trial-1d";
        free.skuName = "1 day";
        free.validDays = 1;
        state.goods.add(free);
        MainActivity activity = startHome(user);

        // Waits until the free-trial card is on screen.
        awaitLonger(() -> activity.findViewById(R.id.bp_cpl_card_free_buy) != null && activity.findViewById(R.id.bp_cpl_card_free_buy).isShown());
        activity.findViewById(R.id.bp_tv_sku_free_buy_submit).performClick();
        // The free-trial submit must create a device on the server, after which the home list
        // shows one card.
        awaitLonger(() -> state.devicesOf(user).size() == 1);
        assertEquals(1, cards(activity).getAdapter().getItemCount());
    }

    @Test
    public void buyButtonShowsWithGoodsOnSaleWhereOrderingIsOn() throws Exception {
        BackendState.Goods goods = new BackendState.Goods();
        goods.itemCode = "phone";
        goods.skuCode = "phone-30d";
        // Goods with a price, so that a buy button is offered when ordering is on.
        goods.price = 990;
        goods.validDays = 30;
        state.goods.add(goods);
        // Reads the app's default UI config from its raw resource as UTF-8 JSON, turns ordering on
        // and serves it from the server.
        JsonObject ui = JsonParser.parseString(new String(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.ui_config_def).readAllBytes(), "UTF-8")).getAsJsonObject();
        ui.addProperty("enableOrder", true);
        state.uiConfig = ui;
        MainActivity activity = startHome(user);
        // The page settles its buy button when its list comes back; the UI config comes from the
        // service that startHome runs after the login, possibly later, so the list is pulled again.
        await(() -> CmsManager.getInstance().isEnablePayment());
        // Refreshes each TelriBexFragment, so its list returns after payment is enabled.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TelriBexFragment) {
                ((TelriBexFragment) page).refresh();
            }
        }

        // The buy button must be on screen once the refreshed list comes back.
        awaitLonger(() -> activity.findViewById(R.id.bp_tv_sku_buy_submit) != null && activity.findViewById(R.id.bp_tv_sku_buy_submit).isShown());
    }
}
