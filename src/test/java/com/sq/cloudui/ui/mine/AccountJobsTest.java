/*
 * Runs account tasks end to end under Robolectric against a local BackendServer. setUp points
 * LocalEnvConfig at that server, starts MainActivity and waits for the UI SDK to initialise. Each
 * test then calls a presenter, view model or screen, and checks both the callback the app gets and
 * the records in the server's BackendState. Presenter views are Proxy objects that turn one named
 * callback into a space-joined string in a list, so a test can wait on the size of that list.
 * Every activity opened through start is torn down after the test, and the login and its saved
 * records are cleared, so the next test begins logged out.
 */
package com.sq.cloudui.ui.mine;

import static com.sq.cloudui.ui.telribex.HomeDevicesTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.ui.composite.CompositeActivity;
import com.sq.cloudui.ui.login.contract.EmailLoginContract;
import com.sq.cloudui.ui.login.contract.LoginContract;
import com.sq.cloudui.ui.login.presenter.EmailLoginPresenter;
import com.sq.cloudui.ui.login.presenter.LoginPresenter;
import com.sq.cloudui.ui.login.vm.AccountViewModel;
import com.sq.cloudui.ui.mine.contract.MineContract;
import com.sq.cloudui.ui.mine.messcenter.adapter.MsgCenterListAdapter;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.ui.mine.presenter.MinePresenter;
import com.sq.cloudui.ui.mine.setting.SettingsActivity;
import com.sq.cloudui.ui.permission.PermissionManagerActivity;
import com.sq.cloudui.ui.redeemcode.contract.RedeemCodeContract;
import com.sq.cloudui.ui.redeemcode.presenter.RedeemCodePresenter;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;
import com.sq.stub.backend.LoginRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Account jobs of the login and Mine screens through their presenters, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudPlayerApplication.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";
    private static final String EMAIL = "ann@example.com";
    /**
     * Controllers of the activities opened through start, in opening order. Index 0 is always the
     * MainActivity from setUp, which the env test relies on when it removes it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Every server this test started, including extra ones, so that tearDown can stop them all.
     */
    private final List<BackendServer> servers = new ArrayList<>();
    /**
     * The server the app is pointed at in setUp. Tests seed its state() and read the requests it
     * recorded.
     */
    private BackendServer server;
    /**
     * MainActivity from setUp. It is used for string lookups and as the parent whose next started
     * Intent launches the other screens.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildContentProvider(UtilsFileProvider.class).create();
        // The server and its env config must exist before MainActivity starts, because the app
        // reads LocalEnvConfig during its start-up.
        server = startServer();
        // Clears any login still held by the LoginManager singleton, so the app starts logged out.
        LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
        main = start(Robolectric.buildActivity(MainActivity.class));
        await(() -> CloudUISdk.getInstance().isUISdkInitialized());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : started) {
            // The chain pause, stop, destroy takes each activity from resumed to destroyed in
            // lifecycle order.
            c.pause().stop().destroy();
        }
        // Logs out again, because the LoginManager singleton keeps its state across tests in the
        // same process.
        LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
        // The login screens prefill the last account from LoginManager's records, which outlive the test.
        Field sp = LoginManager.class.getDeclaredField("mSP");
        sp.setAccessible(true);
        ((SharedPreferences) sp.get(LoginManager.getInstance())).edit().remove("loginRecords").commit();
        // Stops both the setUp server and any server a test added.
        servers.forEach(BackendServer::stop);
    }

    @Test
    public void forgottenEmailPasswordIsResetThenLogsIn() throws Exception {
        // Creates an email-only account on the server. Its first password login is answered with
        // the set-password message.
        server.state().login(null, EMAIL, null);
        List<String> results = new ArrayList<>();
        // Each onEmailLoginResult call is recorded as its arguments joined by spaces. The first
        // entry is therefore "false" followed by the set-password text.
        EmailLoginPresenter presenter = new EmailLoginPresenter(view(EmailLoginContract.View.class, "onEmailLoginResult", results));
        presenter.requestEmailLogin(1, EMAIL, "abcd1234");
        await(() -> results.size() == 1);
        assertEquals("false " + main.getString(R.string.bp_toast_login_please_set_the_password_first), results.get(0));

        AccountViewModel account = new AccountViewModel();
        List<Boolean> reset = new ArrayList<>();
        // observeForever is used because the test has no lifecycle owner; each result's isSuccess
        // is stored.
        account.getSetPwWhenForgetLivedata().observeForever(r -> reset.add(r.isSuccess()));
        account.requestEmailVerifyCode(EMAIL);
        // Waits until the server has stored a code for this email. The reset then sends that same
        // code, so the test needs no mailbox.
        await(() -> server.state().codes.containsKey(EMAIL));
        account.requestSetPwWhenForget(EMAIL, "abcd1234", server.state().codes.get(EMAIL), "email");
        await(() -> !reset.isEmpty());
        assertEquals(Boolean.TRUE, reset.get(0));

        // The same password is accepted now that it is set, which makes the list grow to two
        // entries.
        presenter.requestEmailLogin(1, EMAIL, "abcd1234");
        await(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("true"));
        assertTrue(LoginManager.getInstance().isLogin());
    }

    @Test
    public void phonePasswordLogsIn() throws Exception {
        // The server-side user gets a passwordStatus of 1 before the password login is made.
        server.state().login(PHONE, null, null).passwordStatus = 1;
        List<String> results = new ArrayList<>();
        // The keys in this Bundle are the parameters that requestMobileLogin reads.
        Bundle params = new Bundle();
        params.putInt("apiType", 1);
        params.putString("phoneNumber", PHONE);
        params.putString("password", "abcd1234");
        new LoginPresenter(view(LoginContract.View.class, "loginSuccess", results)).requestMobileLogin(params);
        // Waits for both the LoginManager state and the loginSuccess callback before checking the
        // cached phone number.
        await(() -> LoginManager.getInstance().isLogin() && !results.isEmpty());
        assertEquals(PHONE, LoginManager.getInstance().getUserInfo().getPhoneNumber());
    }

    @Test
    public void nicknameChangeReachesServerAndCachedUser() throws Exception {
        // logIn creates the user on the server and hands it to LoginManager directly, without
        // passing through any login screen.
        BackendState.User user = logIn();
        List<String> refreshed = new ArrayList<>();
        // The refresh callback signals that the presenter has finished the update.
        new MinePresenter(view(MineContract.View.class, "refresh", refreshed)).requestUpdateNickName("Ann");
        await(() -> !refreshed.isEmpty());
        // The server record and the locally cached user must both carry the new nickname.
        assertEquals("Ann", user.nickName);
        assertEquals("Ann", LoginManager.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void redeemCodeGivesAPhoneOnce() throws Exception {
        BackendState.User user = logIn();
        BackendState.Goods goods = new BackendState.Goods();
        goods.skuCode = "B1";
        goods.skuName = "Basic";
        goods.validDays = 30;
        // issueRedeemCode registers a code for these goods on the server and returns it.
        String code = LoginRoutes.issueRedeemCode(server, goods).redeemCode;
        List<String> results = new ArrayList<>();
        List<Object[]> queried = new ArrayList<>();
        // A separate proxy is used because two callbacks are needed and the query's raw arguments
        // must be kept, not joined into a string.
        RedeemCodeContract.View view = (RedeemCodeContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RedeemCodeContract.View.class}, (p, m, a) -> {
                    if (m.getName().equals("onQueryRedeemCodeInfoResult")) {
                        queried.add(a);
                    } else if (m.getName().equals("onActivateRedeemCodeResult")) {
                        results.add(a[0] + "");
                    }
                    return null;
                });
        RedeemCodePresenter presenter = new RedeemCodePresenter(view);
        presenter.queryRedeemCodeInfo(code);
        await(() -> !queried.isEmpty());
        // The first argument of the query callback is its success flag.
        assertEquals(Boolean.TRUE, queried.get(0)[0]);
        // The fourth argument of the query callback is what the activation is given.
        presenter.requestActivateRedeemCode((String) queried.get(0)[3]);
        await(() -> results.size() == 1);
        assertEquals("true", results.get(0));
        // Activation must leave a server device owned by this user.
        assertTrue(server.state().devices.values().stream().anyMatch(d -> d.fkCpTnUserId == user.userId));

        // Activating the same code a second time is answered with false, which shows the code is
        // single use.
        presenter.requestActivateRedeemCode((String) queried.get(0)[3]);
        await(() -> results.size() == 2);
        assertEquals("false", results.get(1));
    }

    @Test
    public void settingsLogOutThenRemoveAccount() throws Exception {
        logIn();
        Activity settings = start(Robolectric.buildActivity(SettingsActivity.class));
        // Logging out finishes the settings screen, and the test waits for that before checking
        // the login.
        settings.findViewById(R.id.tvLoginOut).performClick();
        await(settings::isFinishing);
        assertFalse(LoginManager.getInstance().isLogin());

        logIn();
        // A fresh SettingsActivity is needed because the first one has finished.
        settings = start(Robolectric.buildActivity(SettingsActivity.class));
        settings.findViewById(R.id.bp_item_account_remove).performClick();
        // Removing the account opens a confirm dialog, and its first button is OK.
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.bp_dialog_button1);
        assertEquals(settings.getString(R.string.bp_dialog_ui_ok), ok.getText().toString());
        ok.performClick();
        await(settings::isFinishing);
        // The server keeps no user at all once the only account is removed.
        assertTrue(server.state().allUsers().isEmpty());
    }

    @Test
    public void messageCentreLoadsTheNextPageOfMessages() throws Exception {
        BackendState.User user = logIn();
        // Twenty-five messages fill a first page of 20 and leave 5 for the load-more request.
        for (int i = 1; i <= 25; i++) {
            BackendState.Message m = new BackendState.Message();
            m.id = server.state().nextId();
            m.userId = user.userId;
            m.title = "Message " + i;
            m.content = m.title;
            m.createTime = BackendState.time(System.currentTimeMillis());
            server.state().messages.add(m);
        }
        IntentUtils.startMessageCenterActivity(main, new Bundle());
        // Robolectric records the started Intent instead of launching it, so the screen is built
        // from getNextStartedActivity.
        Activity centre = start(Robolectric.buildActivity(CompositeActivity.class, shadowOf(main).getNextStartedActivity()));
        // The list is the message fragment's, which may come a few tasks after the screen.
        await(() -> centre.findViewById(R.id.bp_recycler_msg_list) != null
                && ((RecyclerView) centre.findViewById(R.id.bp_recycler_msg_list)).getAdapter() != null
                && ((RecyclerView) centre.findViewById(R.id.bp_recycler_msg_list)).getAdapter().getItemCount() == 20);
        RecyclerView list = centre.findViewById(R.id.bp_recycler_msg_list);
        SmartRefreshLayout refresh = centre.findViewById(R.id.bp_msg_refresh_layout);
        // Requests the next page and waits until the refresh layout is idle again.
        refresh.autoLoadMore();
        await(() -> refresh.getState() == RefreshState.None);
        List<MsgCenterVO> shown = ((MsgCenterListAdapter) list.getAdapter()).getDataList();
        assertEquals(25, shown.size());
        // The last row is the last message, so the second page is appended after the first: 20 + 5
        // = 25 rows.
        assertEquals("Message 25", shown.get(shown.size() - 1).getTitle());
    }

    @Test
    public void settingsShowTheVersionWhoseReleaseIsNotOfferedAgain() throws Exception {
        // Publishes a release whose version name matches the one the screen shows, so the update
        // check answers with the already-newest toast.
        server.state().publish(main.getPackageName(), 2077, "2.0.77", "http://127.0.0.1/app.apk");
        Activity settings = start(Robolectric.buildActivity(SettingsActivity.class));
        assertEquals("2.0.77", ((TextView) settings.findViewById(R.id.tvCurrentVersion)).getText().toString());
        settings.findViewById(R.id.llCheckUpdate).performClick();
        String newest = settings.getString(R.string.bp_toast_already_newest_version);
        await(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
        // The update request carries the app's version code as apkVersion.
        assertTrue(server.lastRequest("consumerapi/free/v1/tnCpUser/getVersionUpdate").body.contains("\"apkVersion\":\"2077\""));
    }

    @Test
    public void envPopupPointsTheAppAtAnotherBackend() throws Exception {
        logIn();
        BackendServer other = BackendServer.start("lic-login");
        // The second server is added to servers so that tearDown stops it too.
        servers.add(other);
        Dialogs.showEnvConfigDialog(main);
        await(() -> ShadowDialog.getLatestDialog() != null);
        EditText domain = ShadowDialog.getLatestDialog().findViewById(R.id.bp_et_env_domain_name);
        // Enters the second server's base URL into the dialog's domain field before confirming
        // with OK.
        domain.setText(other.baseUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.bp_btn_env_ok).performClick();
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(LoginManager.getInstance().isLogin());

        // The next start reads the saved setting: the app talks to the other backend.
        started.remove(0).pause().stop().destroy();
        // Re-reads the saved setting, just as a fresh process would at start.
        LocalEnvConfig.getLazyInstance().reload();
        start(Robolectric.buildActivity(MainActivity.class));
        await(() -> CloudUISdk.getInstance().isUISdkInitialized());
        new AccountViewModel().requestMobileVerifyCode(PHONE);
        // The code request lands in the second server's state, which shows the app switched
        // backends.
        await(() -> other.state().codes.containsKey(PHONE));
    }

    @Test
    public void permissionScreenKeepsEachUsersChoice() throws Exception {
        logIn();
        RecyclerView list = openPermissionScreen();
        // A logged-in user starts with recommendations and the clipboard allowed.
        assertTrue(switchOf(list, R.string.bp_ui_item_get_clipboard_permission).isChecked());
        SwitchCompat recommend = switchOf(list, R.string.bp_ui_item_sys_msg_notification_permission);
        assertTrue(recommend.isChecked());
        // The switch is toggled through a down/up touch pair rather than performClick.
        tap(recommend);
        assertFalse(recommend.isChecked());

        // The screen opened again shows the saved choice; another user still has the default.
        assertFalse(switchOf(openPermissionScreen(), R.string.bp_ui_item_sys_msg_notification_permission).isChecked());
        LoginManager.getInstance().loginSuccess(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(new Gson().toJson(server.state().login("13900139000", null, null)), UserBean.class));
        assertTrue(switchOf(openPermissionScreen(), R.string.bp_ui_item_sys_msg_notification_permission).isChecked());
    }

    private static void tap(View view) {
        // Both events share the down time t; the up event follows 50 ms later at the point (5, 5)
        // inside the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Opens the permission screen the way the Mine tab does, and gives its list. */
    private RecyclerView openPermissionScreen() {
        IntentUtils.startPermissionManagerActivity(main, new Bundle());
        Activity page = start(Robolectric.buildActivity(PermissionManagerActivity.class, shadowOf(main).getNextStartedActivity()));
        // Runs the pending main-thread tasks so the list has its adapter and rows before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page.findViewById(R.id.bp_rv_permission_manager);
    }

    private static SwitchCompat switchOf(RecyclerView list, int title) {
        // Without a measure and layout the RecyclerView has no children to search. Only rows that
        // fit in the 1080 by 4000 area are laid out, so a row below that area ends in the
        // AssertionError.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        String text = list.getContext().getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by their title text against the string of the resource id passed
            // in.
            if (text.equals(((TextView) row.findViewById(R.id.bp_tv_item_permission_title)).getText().toString())) {
                return row.findViewById(R.id.bp_sc_item_permission_switch);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private BackendServer startServer() throws Exception {
        BackendServer s = BackendServer.start("lic-login");
        servers.add(s);
        // Saves the server's env config under the key LocalEnvConfig reads, and reload makes it
        // take effect at once.
        LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", s.envConfigJson()).commit();
        LocalEnvConfig.getLazyInstance().reload();
        return s;
    }

    private BackendState.User logIn() {
        BackendState.User user = server.state().login(PHONE, null, null);
        // The Gson round trip copies the server user into a UserBean by matching field names.
        LoginManager.getInstance().loginSuccess(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(new Gson().toJson(user), UserBean.class));
        return user;
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        // setup takes the activity through create, start and resume, and it is remembered for
        // tearDown.
        return controller.setup().get();
    }

    /** A view that records the calls of one method with their arguments. */
    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type, String method, List<String> calls) {
        return (V) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, (p, m, a) -> {
            // Calls to any other method of the view are ignored and answered with null.
            if (m.getName().equals(method)) {
                StringBuilder s = new StringBuilder();
                // A call without arguments arrives with a null array and is recorded as an empty
                // string. A call with the arguments false and "x" is recorded as "false x".
                for (Object o : a == null ? new Object[0] : a) {
                    s.append(s.length() == 0 ? "" : " ").append(o);
                }
                calls.add(s.toString());
            }
            return null;
        });
    }
}
