package com.sq.cloudplayerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start as the host does it, under Robolectric: the Application from the manifest (Robolectric
 * creates it), the manifest's content providers, the app's environment setting pointed at the
 * backend stand-in, then the launcher activity, with the services the app starts run.
 */
public final class AppStart {

    private AppStart() {
    }

    /** The host creates the manifest's providers at process start; Robolectric does not. */
    static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    /**
     * Points the app's own environment setting (LocalEnvConfig, the one EnvConfigPopup edits) at
     * the stand-in. CloudUISdk.init, run by MainActivity, applies it through AppConst.setCloudEnv.
     */
    static void useBackend(BackendServer backend) {
        LocalStorage.getDefault().edit()
                .putString(LocalStorage.Const.KEY_DEV_ENV_CONFIG, backend.envConfigJson()).commit();
        LocalEnvConfig.getLazyInstance().reload();
    }

    /** A session the app stored at an earlier login, as LoginManager keeps it. */
    static void storeSession(BackendState.User user) {
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        LoginManager.getInstance().putObjectToCache(new Gson().fromJson(new Gson().toJson(user), UserBean.class));
    }

    /** Starts the manifest's launcher activity with the launcher's intent. */
    static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainActivity> cls = (Class<MainActivity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launcher).setup();
    }

    /**
     * Robolectric keeps the UI SDK's singleton between tests, with its init flags still set; a new
     * process starts with neither, so a test that waits for them waits for this start's own init
     * (which reloads the saved user) before it logs someone in.
     */
    public static void clearSdkInitFlags() {
        try {
            for (String flag : new String[]{"mIsUiSdkInitialized", "mIsCpSdkInitialized"}) {
                Field field = CloudUISdk.class.getDeclaredField(flag);
                field.setAccessible(true);
                field.setBoolean(CloudUISdk.getInstance(), false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, and the services the app starts, until done or the timeout. */
    public static boolean await(BooleanSupplier done, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    static TabLayout tabLayout(Activity activity) {
        return activity.findViewById(R.id.bp_tab_bottom_layout);
    }

    public static List<String> tabs(Activity activity) {
        List<String> names = new ArrayList<>();
        TabLayout tabs = tabLayout(activity);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            names.add(custom == null ? "" : String.valueOf(((TextView) custom.findViewById(R.id.tab_text)).getText()));
        }
        return names;
    }

    /** Device names of the home tab's card list, as shown. */
    static List<String> homeList(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = activity.findViewById(com.sq.cloudui.R.id.rv_card_list_device);
        for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(com.sq.cloudui.R.id.bp_cpl_tv_device_name);
            names.add(name == null ? "" : String.valueOf(name.getText()));
        }
        return names;
    }
}
