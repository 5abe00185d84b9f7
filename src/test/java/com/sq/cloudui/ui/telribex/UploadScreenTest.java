/*
 * Runs one end-to-end upload with a BackendServer per class and a CloudDeviceServer per test, with
 * the cloud client routed to the device server's local stream port. The test starts the user's
 * only phone once through the player screen and returns home. It then opens the upload screen from
 * the card's settings popup, answers the picker with a 96 KB document and uploads it over a
 * throttled link. It waits for the uploading card to show progress, then for the device to hold
 * the same bytes, and checks that the local copy was removed. tearDown resets the SDK listener,
 * the device server and the bandwidth the test changed.
 */
package com.sq.cloudui.ui.telribex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sq.cloudplayerapp.MainActivity;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.ui.filesync.UploadAppActivity;
import com.sq.cloudui.ui.filesync.util.FileUriUtils;
import com.sq.cloudui.ui.filesync.widget.FileSyncCardRecyclerView;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.stub.backend.BackendServer;
import com.sq.stub.backend.BackendState;
import com.sq.stub.backend.CloudClientRoutes;
import com.sq.stub.device.CloudDeviceServer;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppClientTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

/** A file picked on the upload screen, reached from a started phone's settings popup on the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class, shadows = CloudAppClientTest.StandInDigest.class)
public class UploadScreenTest {
    /**
     * Fields so that tearDown can destroy whichever screens were opened; device is stopped without
     * a null check, so the test creates it first.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<UploadAppActivity> upload;
    private CloudDeviceServer device;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started before any application is created, because HomeTestApplication.onCreate reads
        // this static.
        HomeTestApplication.backend = BackendServer.start("lic-upload");
    }

    @AfterClass
    public static void stopBackend() {
        HomeTestApplication.backend.stop();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the screens in reverse order of opening: upload first, then home.
        if (upload != null) {
            upload.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        ((CloudUISdk) CloudUISdk.getInstance()).setISdkInitListener(null);
        device.stop();
        // Resets the client's upload rate, which the test lowered to 256, for later tests in the
        // same process.
        CloudAppClient.setUploadBandwidth(100000);
    }

    /**
     * Waits until a started activity of the given class has been recorded; intents for other
     * classes are taken off the queue and dropped. The one-element array lets the lambda hand the
     * match out.
     */
    private Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        HomeDevicesTest.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The same depth-first text search as HomeDevicesTest.findByText, with the ViewGroup check
     * folded into the loop condition.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findByText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fileChosenOnUploadScreenArrivesAtDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Serves the device from a new temporary folder, and points the cloud client's device
        // route at its stream port on the loopback address.
        device = new CloudDeviceServer(app, Files.createTempDirectory("device").toFile()).begin();
        CloudClientRoutes.setDevice("127.0.0.1", device.streamPort());
        BackendState state = HomeTestApplication.backend.state();
        BackendState.User user = state.login("1370000" + state.nextId(), null, null);
        BackendState.Device alpha = state.addDevice(user, "Alpha", 30);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        HomeDevicesTest.await(() -> CloudUISdk.getInstance().isCpSdkInitialized());
        LoginManager.getInstance().loginSuccess(app, new Gson().fromJson(new Gson().toJson(user), UserBean.class));
        Intent service;
        // Starts AppService by hand, as HomeDevicesTest.startHome does, since Robolectric only
        // records the start.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (AppService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            }
        }
        // Upload is offered for a phone that was started before: start it, then come back home.
        HomeDevicesTest.await(() -> activity.findViewById(R.id.rv_card_list_device) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_card_list_device)).getAdapter().getItemCount() > 0);
        RecyclerView cards = activity.findViewById(R.id.rv_card_list_device);
        // Pressing the card starts the player screen by intent; it is built from the recorded
        // intent.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_item_device_rel_layout).performClick();
        ActivityController<CloudPlayerActivity> player = Robolectric.buildActivity(CloudPlayerActivity.class, nextStarted(CloudPlayerActivity.class)).setup();
        // The phone streams and answers the player's phone/tablet check; a first frame resumes
        // unfinished uploads two seconds later (AcsPlayerService), so the test lets that pass first.
        HomeDevicesTest.await(() -> CloudAppClient.isPlaying() && SpConst.getTelriBexClassify(player.get(), player.get().userId) != null);
        // Three seconds of wall-clock time, more than the two-second resume delay; the await keeps
        // stepping the looper meanwhile and still requires the stream to be playing.
        long settled = System.currentTimeMillis() + 3000;
        HomeDevicesTest.await(() -> System.currentTimeMillis() > settled && CloudAppClient.isPlaying());
        // Closing the player leaves the home screen in front, where the settings popup is opened
        // next.
        player.pause().stop().destroy();

        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bp_cpl_wt_setting).performClick();
        HomeDevicesTest.await(() -> activity.findViewById(R.id.bp_rv_popup_feat_menu) != null);
        RecyclerView menu = activity.findViewById(R.id.bp_rv_popup_feat_menu);
        String fileUpload = app.getString(R.string.bp_ui_file_upload);
        // Scrolls the popup one row at a time until the upload item is bound, as
        // HomeDevicesTest.clickSetting does.
        for (int i = 0; findByText(menu, fileUpload) == null && i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ((View) findByText(menu, fileUpload).getParent()).performClick();
        // The phone's primary storage, which Robolectric leaves out; the file page asks whether it manages it.
        ShadowEnvironment.addExternalDir("primary");
        upload = Robolectric.buildActivity(UploadAppActivity.class, nextStarted(UploadAppActivity.class)).setup();
        UploadAppActivity screen = upload.get();
        // Idles so the screen's first layout and posted work finish before the picker is used.
        shadowOf(Looper.getMainLooper()).idle();

        // The picker hands back a document the system's provider serves.
        byte[] bytes = new byte[96 * 1024];
        // A fixed seed gives the same 96 KB on every run; the received file is compared byte for
        // byte.
        new Random(3).nextBytes(bytes);
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/notes.bin");
        // The content resolver serves these bytes for the picked Uri, whose last segment,
        // notes.bin, is the name the device later files it under.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        screen.findViewById(R.id.tvSelectFileUpload).performClick();
        // The select button starts an ACTION_OPEN_DOCUMENT request for a result; the test checks
        // its action and answers with the Uri, as the system picker would.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        // A slow link, so the list can be seen part way: one 32 KB chunk a second.
        CloudAppClient.setUploadBandwidth(256);
        // Uploading first asks for a save place; the dialog's confirm button starts the transfer.
        screen.findViewById(R.id.bp_tv_btn_upload_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bp_btn_dir_save_confirm).performClick();

        // First wait: the uploading card is shown with exactly one row whose progress is above
        // zero. At one 32 KB chunk a second, the 96 KB take about three seconds, so this state can
        // be caught.
        HomeDevicesTest.await(() -> {
            FileSyncCardRecyclerView card = screen.findViewById(R.id.bp_card_uploading_file);
            return card != null && card.isShown() && card.getRecyclerView().getChildCount() == 1 && ((ProgressBar) card.getRecyclerView()
                    .getChildAt(0).findViewById(R.id.bp_item_app_uploading_progress)).getProgress() > 0;
        });
        // Second wait: the device holds notes.bin, the uploading card is hidden and the empty
        // layout shows.
        HomeDevicesTest.await(() -> device.received.containsKey("notes.bin") && !screen.findViewById(R.id.bp_card_uploading_file).isShown()
                && screen.findViewById(R.id.bp_layout_upload_file_empty).isShown());
        // The received file must match the picked bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(device.received.get("notes.bin").toPath()));
        // The copy the screen made of the picked document is gone once it is up.
        assertEquals(0, FileUriUtils.getCacheDir(app, String.valueOf(alpha.cpTnUserDeviceId)).list().length);
    }
}
