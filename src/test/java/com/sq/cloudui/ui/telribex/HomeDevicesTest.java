/*
 * Drives the app's real main screen under Robolectric against a BackendServer started once for the
 * class, checking the home tab's device cards: renaming a card, locking a device with an operation
 * password, and sharing a device by QR code that a second user then joins. Each test seeds a new
 * user with two devices in the shared BackendState, opens the screen through startHome and waits
 * on UI or backend conditions with await, which steps the main looper and the shadow clock. Each
 * startHome call stores its controller in the static home field, which tearDown destroys.
 */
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.DecodeHintType;
import com.google.zxing.qrcode.QRCodeReader;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.ui.composite.CompositeActivity;
import com.sq.cloudui.ui.scan.QrCodeActivity;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The home tab's device list on the real main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class HomeDevicesTest {
    /**
     * Backend path of the alias update; the empty-name check asserts that no request has reached
     * it.
     */
    private static final String ALIASES = "consumerapi/cp/v1/user/device/update/deviceAliases";
    /**
     * The backend's live state: changes the app makes through its requests show up on the user and
     * device objects, which the alias and password assertions read.
     */
    private BackendState state;
    private BackendState.User user;
    private BackendState.Device alpha;
    /**
     * Static so that the static startHome can record the controller for tearDown to destroy; it is
     * null when no screen was opened.
     */
    static ActivityController<MainActivity> home;

    /**
     * Runs before the first test's application is created, because HomeTestApplication.onCreate
     * reads the backend's environment config from this static.
     */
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
        // A fixed prefix joined to nextId() gives every test a login of its own, even though the
        // state is shared by all tests in the class.
        user = state.login("1380000" + state.nextId(), null, null);
        // Alpha is kept because the tests read its fields afterwards; Beta only has to exist so
        // that the list has a second card, whose place is checked after the rename.
        alpha = state.addDevice(user, "Alpha", 30);
        state.addDevice(user, "Beta", 30);
    }

    @After
    public void tearDown() {
        // Leaving the app ends the UI SDK's session, as it does when the process goes.
        if (home != null) {
            // Pauses, stops and destroys in lifecycle order, and clears the field so that the next
            // test starts with no screen.
            home.pause().stop().destroy();
            home = null;
        }
    }

    /**
     * Polls done for up to 1000 rounds. Each round moves the shadow clock 100 ms so that delayed
     * posts fall due, runs at most 500 main-looper tasks, then sleeps for real. The worst case is
     * 100 s of shadow time before the timed-out assertion fails.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Task by task, a bounded number each round: a player session that ends with an error
            // posts its termination to the page again and again until the page is gone.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int t = 0; t < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); t++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The real sleep lets work on other threads, such as the backend server's answers,
            // land before the next check.
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition met during the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the main screen, logs the user in and runs the service the app starts for its data. */
    static MainActivity startHome(BackendState.User user) throws Exception {
        // setup() runs create, start and resume, so the screen's views exist before the SDK wait.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // The wait comes before logIn, so the login lands on an initialised UI SDK.
        await(() -> CloudUISdk.getInstance().isUISdkInitialized());
        logIn(user);
        Intent service;
        // Robolectric only records startService calls. This drains the recorded intents and, for
        // each AppService one, runs create and startCommand by hand, so the service's data loading
        // actually happens; other services are dropped.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AppService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            }
        }
        return activity;
    }

    /** Logs the stand-in's user in, as a login answer would. */
    static void logIn(BackendState.User user) {
        // Round-trips the backend's user through Gson JSON so its fields map onto UserBean by
        // name, as a parsed login answer would.
        LoginManager.getInstance().loginSuccess(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(new Gson().toJson(user), UserBean.class));
    }

    /**
     * Waits until the device list exists and has at least one card, since it fills only after the
     * backend answers.
     */
    static RecyclerView cards(MainActivity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.rv_card_list_device) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_card_list_device)).getAdapter().getItemCount() > 0);
        return activity.findViewById(R.id.rv_card_list_device);
    }

    /**
     * A card's view holder exists only once it is laid out, so the list scrolls to the position
     * and idles the looper first; without this an off-screen position would give a null holder.
     */
    private static TextView nameView(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bp_cpl_tv_device_name);
    }

    /**
     * Card names in adapter order, for example [Gamma, Beta] after Alpha is renamed; each card is
     * scrolled into view in turn.
     */
    static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(String.valueOf(nameView(rv, i).getText()));
        }
        return names;
    }

    @Test
    public void renameRefusesAnEmptyAliasThenRenames() throws Exception {
        RecyclerView rv = cards(startHome(user));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the name area opens the rename dialog; the same dialog and input field serve
        // both attempts below.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_wt_device_name_wrap).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.bp_input_edit);

        // An empty alias must be refused before any request is sent: a toast appears, nothing
        // reaches the alias path, and the backend name stays Alpha.
        input.setText("");
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bp_toast_cant_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(HomeTestApplication.backend.lastRequest(ALIASES));
        assertEquals("Alpha", alpha.deviceAliases);

        input.setText("Gamma");
        dialog.findViewById(R.id.bp_dialog_button1).performClick();
        // The rename goes through the backend, so the test waits for the card to show the new name
        // before reading the backend state.
        await(() -> "Gamma".equals(String.valueOf(nameView(rv, 0).getText())));
        assertEquals("Gamma", alpha.deviceAliases);
        // The list keeps its order after the rename: the renamed card stays first.
        assertEquals(List.of("Gamma", "Beta"), names(rv));
    }

    /** The first view under root whose text is the given text, or null. */
    private static View findByText(View root, CharSequence text) {
        // Depth-first, so the first match in child order wins; contentEquals compares characters
        // whatever CharSequence type the view holds.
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

    /** Opens the first card's settings popup and clicks the item of the given text. */
    static void clickSetting(MainActivity activity, int textId) throws InterruptedException {
        cards(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_wt_setting).performClick();
        await(() -> activity.findViewById(R.id.bp_rv_popup_feat_menu) != null);
        RecyclerView menu = activity.findViewById(R.id.bp_rv_popup_feat_menu);
        String text = RuntimeEnvironment.getApplication().getString(textId);
        // The popup list binds only visible rows, so it scrolls one position at a time, idling 100
        // ms each, until a row with the text is bound or every position has been tried; the click
        // then goes to the text view's parent.
        for (int i = 0; findByText(menu, text) == null && i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ((View) findByText(menu, text).getParent()).performClick();
        // Idles so that whatever the item opens is in place before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockSetsTheOperationPasswordThenLocksWithIt() throws Exception {
        MainActivity activity = startHome(user);
        clickSetting(activity, R.string.bp_ui_cp_lock);
        await(() -> activity.findViewById(R.id.bp_et_input_pw) != null);
        ((TextView) activity.findViewById(R.id.bp_et_input_pw)).setText("1234");
        ((TextView) activity.findViewById(R.id.bp_et_input_pw_again)).setText("1234");
        // Both fields were given the same four digits before submitting.
        activity.findViewById(R.id.mtv_set_sec_pw_submit).performClick();
        // The four digits just set are asked for again before the lock goes on.
        await(() -> activity.findViewById(R.id.bp_verifyCodeInput) != null && activity.findViewById(R.id.bp_verifyCodeInput).isShown());
        ((TextView) activity.findViewById(R.id.bp_verifyCodeInput)).setText("1234");
        // The device's enablePassword flag changes only once the backend has handled the lock, so
        // the wait covers that round trip.
        await(() -> alpha.enablePassword);
        assertTrue(user.enableOperationPassword);
    }

    @Test
    public void shareByQrCodeGivesACodeTheJoinAccepts() throws Exception {
        MainActivity activity = startHome(user);
        clickSetting(activity, R.string.bp_ui_cp_share);
        // The share item starts CompositeActivity by intent; Robolectric only records it, so the
        // test builds the page from that intent itself.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CompositeActivity page = Robolectric.buildActivity(CompositeActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) page.findViewById(R.id.bp_auth_share_auth_duration)).setText("2");
        page.findViewById(R.id.bp_btn_share_device_qr_code_submit).performClick();
        await(() -> page.findViewById(R.id.iv_bp_tph_qr_code) != null
                && ((ImageView) page.findViewById(R.id.iv_bp_tph_qr_code)).getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_bp_tph_qr_code)).getDrawable()).getBitmap();
        // ZXing reads luminance from ARGB ints, so the bitmap is copied into one array of width ×
        // height pixels. PURE_BARCODE tells the reader the image holds only the code, with nothing
        // around it.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

        // Another user scans it from the home toolbar.
        BackendState.User viewer = state.login("1390000" + state.nextId(), null, null);
        // Switches the logged-in user on the same screen, so that the scan comes from the second
        // user.
        logIn(viewer);
        activity.findViewById(R.id.bp_toolbar_scan_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeActivity scan = Robolectric.buildActivity(QrCodeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Hands the decoded text straight to the scan screen's callback, as a camera read would.
        scan.onScanResultCallback(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The expected toast fills the join-success format with the auth label string; seeing it
        // shows that the backend accepted the code for the viewer.
        String joined = String.format(RuntimeEnvironment.getApplication().getString(R.string.bp_toast_join_room_success_view_in_format),
                RuntimeEnvironment.getApplication().getString(R.string.bp_ui_be_auth));
        await(() -> ShadowToast.showedToast(joined));
    }
}
