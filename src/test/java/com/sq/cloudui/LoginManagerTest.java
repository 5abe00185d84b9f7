/*
 * Checks that the LoginManager singleton keeps a login across a second init on the same
 * application, and that it judges the login by its token validity time. loginSuccess stores the
 * user, and the repeated init must still report the saved token. The test runs under
 * CloudPlayerApplication so that its startup takes place first.
 */
package com.sq.cloudui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudui.base.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudPlayerApplication.class)
public class LoginManagerTest {

    @Test
    public void storedLoginIsLoggedInUntilItsTokenExpires() {
        LoginManager manager = LoginManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        UserBean user = new UserBean();
        user.setUserId(42);
        user.setToken("token-42");
        user.setAppKey("key-42");
        manager.loginSuccess(user);
        assertTrue(manager.isLogin());

        // A later start reads the login back from the encrypted store.
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals("token-42", manager.getToken());
        assertTrue(manager.isLogin());

        // A time 1 ms before now is already past, so the same stored token no longer counts as
        // logged in.
        manager.setUserTokenValidTime(System.currentTimeMillis() - 1);
        assertFalse(manager.isLogin());
    }
}
