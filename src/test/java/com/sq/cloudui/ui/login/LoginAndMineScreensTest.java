/*
 * Drives the real LoginActivity, MainActivity, message centre and Flutter settings screens against
 * a BackendServer started for each test. It covers SMS and Google login, refusals before and after
 * a request, an e-mail-only login config, the Mine menu banner, unread counts and the language
 * switch. setUp points the app's stored environment config at the new server and logs out. It then
 * starts MainActivity, waits until the server has seen a request, and only then builds a
 * LoginActivity and subscribes this test to EventBus. The idle helper drains the main looper and
 * sleeps in real time until a condition holds or time runs out.
 */
package com.sq.cloudui.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sq.cloud.FlutterPageAndPayTest;
import com.sq.cloud.flutter.ui.FlutterUIActivity;
import com.sq.cloudplayerapp.AppStart;
import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.thirdpart.eventbus.MsgCenterUnReadEvent;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.composite.CompositeActivity;
import com.sq.cloudui.ui.lang.LanguageManager;
import com.sq.cloudui.ui.login.activity.LoginActivity;
import com.sq.cloudui.ui.login.vm.LoginViewModel;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import io.flutter.plugin.common.MethodCall;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Login, message centre and language switch on the real screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudPlayerApplication.class)
public class LoginAndMineScreensTest {
    private static final String PHONE = "13800138000";
    /**
     * The path of the login request; server.lastRequest(LOGIN) shows whether the app sent a login
     * at all.
     */
    private static final String LOGIN = "consumerapi/free/v1/tnCpUser/loginOrRegister";
    private BackendServer server;
    private ActivityController<MainActivity> app;
    /**
     * The current MainActivity; it is replaced together with app after each language relaunch.
     */
    private Activity main;
    /**
     * Rebuilt in the e-mail config test so that the new login page applies.
     */
    private LoginActivity login;
    /**
     * The latest unread count posted on EventBus; it stays null until the first
     * MsgCenterUnReadEvent.
     */
    private Integer unread;

    @Before
    public void setUp() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test.
        Robolectric.buildContentProvider(UtilsFileProvider.class).create();
        server = BackendServer.start("lic-login");
        // The app's own environment setting, read again as on the next start; like the env popup,
        // a new backend drops the login of the old one.
        LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", server.envConfigJson()).commit();
        // Reloaded straight after the commit so the new config is read from storage now.
        LocalEnvConfig.getLazyInstance().reload();
        LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        // The first request shows that the started app is talking to this server before the login
        // screen is built.
        idle(() -> !server.received().isEmpty(), 5000);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps events posted during teardown away from this instance.
        EventBus.getDefault().unregister(this);
        // Leaving the app ends the UI SDK's session, as it does when the process goes.
        app.pause().stop().destroy();
        server.stop();
    }

    @Subscribe
    public void onUnread(MsgCenterUnReadEvent event) {
        // Only the latest count is kept, so assertions see the value after the most recent event.
        unread = event.getUnReadCount();
    }

    @Test
    public void smsCodeLogsTheUserIn() {
        // requestCode has already filled the phone, ticked the agreement and obtained a code, so
        // the login press has everything it needs.
        type(R.id.et_input_verify_code, requestCode());
        login.findViewById(R.id.bp_btn_login).performClick();
        idle(() -> LoginManager.getInstance().isLogin(), 5000);
        assertTrue(LoginManager.getInstance().isLogin());
    }

    @Test
    public void wrongCodeIsRefusedWithItsMessage() {
        String code = requestCode();
        // Drops the first digit and appends a 9, or a 0 when the first digit is 9, so the typed
        // code always differs from the real one. For example, 123456 becomes 234569 and 923456
        // becomes 234560.
        type(R.id.et_input_verify_code, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        login.findViewById(R.id.bp_btn_login).performClick();
        // The wait needs both the login request and the toast, so the message checked is the one
        // shown after the server replied.
        idle(() -> server.lastRequest(LOGIN) != null && "verification code error".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("verification code error", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        // The agreement is ticked and a code is typed, so the phone number is the only missing
        // input.
        login.findViewById(R.id.cb_check_agreement).performClick();
        type(R.id.et_input_verify_code, "123456");
        login.findViewById(R.id.bp_btn_login).performClick();
        // With an always-false condition, idle simply runs the looper for 300 ms.
        idle(() -> false, 300);
        assertEquals(login.getString(R.string.bp_toast_please_input_right_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest(LOGIN));
    }

    @Test
    public void googleSignInNeedsAGoogleAccountOnTheDevice() {
        List<Boolean> results = new ArrayList<>();
        LoginViewModel google = new LoginViewModel();
        // observeForever needs no lifecycle owner; each emitted result is appended to results.
        google.loginByGoogle().observeForever(results::add);
        idle(() -> !results.isEmpty(), 5000);
        assertEquals(login.getString(R.string.bp_toast_no_google_credential), ShadowToast.getTextOfLatestToast());

        // With a com.google account present, the second attempt is expected to succeed, giving
        // false then true.
        shadowOf(AccountManager.get(login)).addAccount(new Account("ann@example.com", "com.google"));
        // The return value is not observed again; the second result is expected through the
        // observer attached above.
        google.loginByGoogle();
        idle(() -> results.size() == 2, 5000);
        assertEquals(Arrays.asList(false, true), results);
        assertTrue(LoginManager.getInstance().isLogin());
    }

    @Test
    public void operatorLoginEntryEmailOpensEmailLogin() throws Exception {
        // Starts from the app's bundled default UI config and changes only the login page.
        JsonObject ui = JsonParser.parseString(new String(main.getResources()
                .openRawResource(R.raw.ui_config_def).readAllBytes(), "UTF-8")).getAsJsonObject();
        // An e-mail-only operator names the login screen by "entry" (no "entryType").
        ui.getAsJsonObject("pages").add("login", JsonParser.parseString("{\"entry\":\"email\",\"enableEmail\":true}"));
        // From here on the server hands out this config.
        server.state().uiConfig = ui;
        try {
            // The start's service reads it from init data; it turns mobile login off.
            assertTrue(AppStart.await(() -> CmsManager.getInstance().getLoginPage() != null
                    && !CmsManager.getInstance().getLoginPage().enableMobile, 10000));
            // A new login screen is built because the earlier one was laid out while mobile login
            // was still on.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertNotNull(login.findViewById(R.id.bp_login_email_view));
            assertNull(login.findViewById(R.id.et_input_mobile));
        } finally {
            // The process keeps the config: back to the default, as when init data fails, for the other cases.
            CmsManager.getInstance().initAsync(null);
            // Waits until mobile login is back on, so later tests see the default config.
            AppStart.await(() -> CmsManager.getInstance().getLoginPage().enableMobile, 10000);
        }
    }

    @Test
    public void tappingAnEmptyCellOfTheMineMenuBannerDoesNothing() throws Exception {
        // Mine sits at index 2, so all three tabs must exist first.
        assertTrue(AppStart.await(() -> AppStart.tabs(main).size() == 3, 10000));
        ((TabLayout) main.findViewById(R.id.bp_tab_bottom_layout)).getTabAt(2).select();
        idle(() -> false, 100);
        // The default menus fill less than a page of four, so its last cell is an empty one.
        ViewGroup page = (ViewGroup) ((RecyclerView) main.findViewById(R.id.bp_mine_general_banner)).getChildAt(0);
        // The banner's first child is its first page, and index 3 is that page's fourth and last
        // cell.
        ViewGroup empty = (ViewGroup) page.getChildAt(3);
        assertEquals(0, empty.getChildCount());
        // The click must neither throw nor finish the activity.
        empty.performClick();
        idle(() -> false, 100);
        assertFalse(main.isFinishing());
    }

    @Test
    public void messageCentreListsMessagesAndReadingOneLowersUnread() {
        // The user is created on the server first, so the messages can carry its userId before the
        // app logs in with the same phone.
        BackendState.User user = server.state().login(PHONE, null, null);
        for (String title : Arrays.asList("Welcome", "Your phone is ready")) {
            BackendState.Message m = new BackendState.Message();
            m.id = server.state().nextId();
            m.userId = user.userId;
            m.title = title;
            m.content = "<b>" + title + "</b>";
            m.createTime = BackendState.time(System.currentTimeMillis());
            server.state().messages.add(m);
        }
        type(R.id.et_input_verify_code, requestCode());
        login.findViewById(R.id.bp_btn_login).performClick();
        // The message list is read only after login, since the messages belong to that user.
        idle(() -> LoginManager.getInstance().isLogin(), 5000);

        IntentUtils.startMessageCenterActivity(main, new Bundle());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records a started activity but does not launch it, so the message centre is
        // built from the captured intent.
        Activity centre = Robolectric.buildActivity(CompositeActivity.class, intent).setup().get();
        RecyclerView list = centre.findViewById(R.id.bp_recycler_msg_list);
        // Waits for both the adapter items and the laid-out rows, because a row is clicked next.
        idle(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 5000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(2), unread);

        // Opening the first message is expected to mark it read, so the next event lowers unread
        // from 2 to 1.
        list.getChildAt(0).performClick();
        idle(() -> false, 100);
        assertEquals(Integer.valueOf(1), unread);
    }

    @Test
    public void languageChosenInSettingsRelaunchesTheAppInIt() throws Exception {
        // The backend's init data offers the languages.
        assertTrue(AppStart.await(() -> LanguageManager.getSupportServerLanguageList().size() == 2
                && AppStart.tabs(main).size() == 3, 10000));
        chooseLanguageInSettings("简体中文");
        assertEquals(Arrays.asList("首页", "发现", "我的"), AppStart.tabs(main));
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // the player's Exit dialog
        assertEquals("确定退出云手机吗？", main.getString(com.sq.sdk.cloudgame.R.string.sq_cloudplay_exit_tip));

        // Switching back checks that the relaunch also restores English, including the player
        // SDK's string.
        chooseLanguageInSettings("English");
        assertEquals(Arrays.asList("Home", "Discover", "Mine"), AppStart.tabs(main));
        assertEquals("Log in / Register", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Exit the cloud phone?", main.getString(com.sq.sdk.cloudgame.R.string.sq_cloudplay_exit_tip));
    }

    /** Mine tab, Settings (the Flutter page), its language entry, then the language; the app relaunches. */
    private void chooseLanguageInSettings(String language) throws Exception {
        ((TabLayout) main.findViewById(R.id.bp_tab_bottom_layout)).getTabAt(2).select();
        idle(() -> false, 100);
        // Settings is found by its localised label, so the lookup works in whichever language is
        // current.
        clickRow(main.findViewById(R.id.bp_mine_rv_ss_recyclerview), R.id.bp_tv_menu_text, main.getString(R.string.bp_ui_setting));
        // The Flutter settings screen is built from the intent that the Mine row started.
        FlutterUIActivity settings = Robolectric.buildActivity(FlutterUIActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("action", "showLanguageSettingPage");
        // Sends the route call on the native_router channel as Dart would, asking native code to
        // show the language page.
        settings.getFlutterEngine().getDartExecutor().handleMessageFromDart("native_router",
                new MethodCall("flutter.routeToNative", args), new FlutterPageAndPayTest.Replies());
        idle(() -> false, 100);
        // The language page appears as a dialog, and its row with the wanted name is clicked.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.bp_rv_lang_list), R.id.tv_item_lang_name, language);
        // idleFor advances the looper clock by 300 ms, so delayed work such as the relaunch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The relaunch clears the task and starts the launcher activity again.
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        // The old activity is torn down first; a new one is then built from the relaunch intent
        // and becomes main.
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class, relaunch).setup();
        main = app.get();
        assertTrue(AppStart.await(() -> AppStart.tabs(main).size() == 3, 10000));
        ((TabLayout) main.findViewById(R.id.bp_tab_bottom_layout)).getTabAt(2).select();
        // Ends on the Mine tab so the caller can read the tvName label.
        idle(() -> false, 100);
    }

    /**
     * Only laid-out children are searched, so the row must be on screen. The first match is
     * clicked, and no match fails with the missing text.
     */
    private static void clickRow(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the code the server stored for PHONE; the wait makes sure the request reached the
     * server before the code is read.
     */
    private String requestCode() {
        type(R.id.et_input_mobile, PHONE);
        login.findViewById(R.id.cb_check_agreement).performClick();
        login.findViewById(R.id.tv_get_verify_code).performClick();
        idle(() -> server.state().codes.containsKey(PHONE), 5000);
        return server.state().codes.get(PHONE);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Checks at least once, even with a zero timeout, since the loop is a do-while. An interrupt
     * ends the wait early. It returns without failing on timeout, so callers assert afterwards.
     */
    private static void idle(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
