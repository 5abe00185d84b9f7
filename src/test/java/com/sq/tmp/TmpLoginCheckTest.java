package com.sq.tmp;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.ui.login.vm.LoginViewModel;
import com.sq.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudPlayerApplication.class)
public class TmpLoginCheckTest {
    @Test
    public void google() throws Exception {
        Robolectric.buildContentProvider(UtilsFileProvider.class).create();
        BackendServer server = BackendServer.start("lic-login");
        LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", server.envConfigJson()).commit();
        LocalEnvConfig.getLazyInstance().reload();
        LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && server.received().isEmpty(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DBG credential service: " + RuntimeEnvironment.getApplication().getSystemService("credential"));
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        final Boolean[] res = new Boolean[1];
        new LoginViewModel().loginByGoogle().observeForever(b -> res[0] = b);
        for (int i = 0; i < 300 && res[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DBG google result " + res[0] + " login=" + LoginManager.getInstance().isLogin() + " toast=" + ShadowToast.getTextOfLatestToast());
        for (BackendServer.Received r : server.received()) System.out.println("DBG " + r.path + " " + r.body);
        server.stop();
    }
}
