package permissionstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import permissionbean.PermissionItemBean;
import permissionconfig.PermissionStoreConfig;

@RunWith(RobolectricTestRunner.class)
public class PermissionStoreTest {
    private String userId = "u1";

    private void init() {
        PermissionStore.getInstance().init(RuntimeEnvironment.getApplication(), new PermissionStoreConfig() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public boolean isEnableLog() {
                return false;
            }

            @Override
            public boolean getAllowDefault(String key) {
                return "APP_CLIPBOARD".equals(key);
            }
        });
    }

    @Test
    public void keepsGrantedItemPerUser() {
        init();
        PermissionItemBean item = new PermissionItemBean("USER_PERSONALIZED_RECOMMENDATION", "t", "d", false, null);
        assertFalse(PermissionStore.getInstance().isAllowed(item.getCode()));

        item.setEnabled(true);
        PermissionStore.getInstance().savePermissionItems(Collections.singletonList(item));

        assertTrue(PermissionStore.getInstance().isAllowed("USER_PERSONALIZED_RECOMMENDATION"));
        List<PermissionItemBean> shown = PermissionStore.getInstance().addItem(
                new PermissionItemBean("USER_PERSONALIZED_RECOMMENDATION", "t", "d", false, null));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isEnabled());

        userId = "u2";
        assertFalse(PermissionStore.getInstance().isAllowed("USER_PERSONALIZED_RECOMMENDATION"));
    }

    @Test
    public void unsetKeyTakesConfigDefault() {
        init();
        assertTrue(PermissionStore.getInstance().isAllowed("APP_CLIPBOARD"));
        assertFalse(PermissionStore.getInstance().isAllowed("APP_LOCATION"));
    }
}
