/*
 * Keeps process-wide state in static fields: four language tables that feed escapeString and
 * escapeTerminationString, the lazily fetched public IP, the frame aspect set by the app and the
 * one notice dialog. Most other methods wrap the device, HTTP, file and view helpers of the
 * imported libraries. getCurrentPlayerFragment and showSystemServiceDialog work on the activity
 * that ActivityKit reports as current, and downloadBackupFiles runs on LightService and posts its
 * outcome to the main thread.
 */
package com.zallevan.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.player.AcsPlayerDialog;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.widget.BlurHelper;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.https.HttpHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.FileHelper;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.sdk.cloudgame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers of the cloud app client: localised error texts, device facts, the launch bundle
 * and small view helpers.
 */
public final class Utils {
    private static final String TAG = "CloudAppUtils";
    /**
     * The tables start empty, so every lookup gives "" and callers fall back to their own message
     * until a setter has run.
     */
    private static JSONObject sDefaultI18CN = new JSONObject();
    private static JSONObject sDefaultI18EN = new JSONObject();
    private static JSONObject sMemberI18CN = new JSONObject();
    private static JSONObject sMemberI18EN = new JSONObject();
    /**
     * null means never asked; "" means pending or failed. volatile lets callers on other threads
     * see the worker's write.
     */
    private static volatile String sPublicIpAddress;
    /**
     * 0 means unset; only a positive value overrides the screen's aspect in getSupportAspect.
     */
    private static int sSpecifyFrameAspect;
    /**
     * At most one notice dialog is held here; showSystemServiceDialog releases the old one before
     * building a new one.
     */
    private static AcsPlayerDialog sInternalDialog;

    private Utils() {
    }

    /**
     * Any parse failure gives an empty table instead of an exception, so a broken config only
     * loses its texts.
     */
    private static JSONObject parseI18(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void setDefaultI18CNConfig(String json) {
        sDefaultI18CN = parseI18(json);
    }

    public static void setDefaultI18ENConfig(String json) {
        sDefaultI18EN = parseI18(json);
    }

    public static void setI18MemberCNConfig(String json) {
        sMemberI18CN = parseI18(json);
    }

    public static void setI18MemberENConfig(String json) {
        sMemberI18EN = parseI18(json);
    }

    /**
     * The text of a code in the user's language: the member's table first, then the default one.
     */
    private static String getI18Text(String key) {
        // Any Chinese locale (zh-CN, zh-TW and so on) picks the CN tables; every other language
        // picks the EN ones.
        boolean cn = Locale.getDefault().getLanguage().startsWith("zh");
        String text = (cn ? sMemberI18CN : sMemberI18EN).optString(key);
        if (TextUtils.isEmpty(text)) {
            text = (cn ? sDefaultI18CN : sDefaultI18EN).optString(key);
        }
        return text;
    }

    public static String escapeString(String code, String msg) {
        return escapeString(code, msg, false);
    }

    /**
     * "[code] text", with the text of the code from the language tables, else msg. keepMessage
     * keeps msg (a server's own message) as it is.
     */
    public static String escapeString(String code, String msg, boolean keepMessage) {
        // E.g. code "5021100" with a table entry T gives "[5021100] T"; with no entry, or with
        // keepMessage, msg follows the brackets instead.
        String text = keepMessage ? "" : getI18Text(code);
        return "[" + code + "] " + (TextUtils.isEmpty(text) ? msg : text);
    }

    /**
     * The text for a stream termination code, or "" when the tables have none.
     */
    public static String escapeTerminationString(int code, String msg) {
        // An empty result, rather than "[code] ", tells the caller that the tables have no text
        // for this code.
        String text = getI18Text(String.valueOf(code));
        return TextUtils.isEmpty(text) ? "" : "[" + code + "] " + text;
    }

    public static boolean isEmptyBundleValue(Bundle bundle, String key) {
        // A null bundle, a missing key and a value whose string form is empty all count as empty;
        // 0 or false do not, as they print as "0" and "false".
        Object value = bundle == null ? null : bundle.get(key);
        return value == null || TextUtils.isEmpty(String.valueOf(value));
    }

    public static SharedPreferences getPreferences() {
        Context context = AppContext.get();
        // One private preference file per host app, named after its package plus "_cloudapp".
        return context.getSharedPreferences(context.getPackageName() + "_cloudapp", Context.MODE_PRIVATE);
    }

    public static String getBoxId() {
        return DeviceHelper.getUid();
    }

    public static String getImei() {
        return DeviceHelper.getIMEI(AppContext.get());
    }

    public static String getMacAddress() {
        return DeviceHelper.getMacAddress();
    }

    public static String getLocation() {
        return LocationUtils.queryIPLocation();
    }

    /**
     * The public IP address, looked up once in the background; "" until it is known or when the
     * lookup failed.
     */
    public static String getPublicIpAddress() {
        // The first call stores "" before starting the lookup, so later calls return "" without
        // starting another until the worker writes the answer.
        if (sPublicIpAddress == null) {
            sPublicIpAddress = "";
            LightService.instance().execute(new Runnable() {
                @Override
                public void run() {
                    String ip = HttpHelper.queryIpAddress(3000);
                    // An answer equal to HttpHelper.IPv4_0_0_0_0 is stored as "", so callers see
                    // it the same as unknown.
                    sPublicIpAddress = HttpHelper.IPv4_0_0_0_0.equals(ip) ? "" : ip;
                }
            });
        }
        return sPublicIpAddress;
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        return CacheUtils.bundleToJson(bundle);
    }

    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        return BlurHelper.blurImage(context, bitmap, radius, 1f);
    }

    public static boolean rmDir(File file) {
        return FileHelper.deleteFile(file);
    }

    public static void setSecretKey(String secretKey) {
        HttpHelper.setSecretKey(secretKey);
    }

    public static Bundle getRequestBundle() {
        return RequestFactory.getPlayerRequest().getBundle();
    }

    public static boolean isCustomize(Bundle bundle) {
        return bundle != null && bundle.getBoolean("customize", false);
    }

    public static boolean isFastLaunch(Bundle bundle) {
        return bundle != null && bundle.getBoolean("fastLaunch", false);
    }

    /**
     * True when the user's access token still has to be swapped for an auth token and key.
     */
    public static boolean checkUseAuthToken(Bundle bundle) {
        // E.g. accessToken "a" with no secretKey gives true; once a secretKey is in the bundle it
        // gives false.
        return bundle != null && !TextUtils.isEmpty(bundle.getString("accessToken"))
                && TextUtils.isEmpty(bundle.getString("secretKey"));
    }

    public static Activity getCurrentActivity() {
        return ActivityKit.getInstance().getCurrentActivity();
    }

    /**
     * The player fragment shown by the current activity, or null.
     */
    public static PlayerFragment getCurrentPlayerFragment() {
        Activity activity = getCurrentActivity();
        if (activity instanceof FragmentActivity) {
            // Only the activity's own fragments are searched, not nested child fragments; the
            // first PlayerFragment found wins.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PlayerFragment) {
                    return (PlayerFragment) fragment;
                }
            }
        }
        return null;
    }

    public static int dip2px(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, cast to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            // Any lookup failure, such as NameNotFoundException for an absent package, counts as
            // not installed.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getStringIdByName(Context context, String name) {
        // getIdentifier returns 0 when the host app has no resource of that name and type.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getArrayIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static boolean isHarmonyOS() {
        try {
            // Looked up by reflection so the code runs where the class is absent; any Throwable,
            // such as a missing class or method, gives false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(buildEx)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getHarmonyOsVersion() {
        return Tools.getprop("hw_sc.build.platform.version", "");
    }

    public static boolean supportHevcDecode() {
        // Only decoders count, and the first one listing video/hevc is enough to return true.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/hevc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setSpecifyFrameAspect(int aspect) {
        sSpecifyFrameAspect = aspect;
    }

    /**
     * The aspect set by the app, else the one of this screen.
     */
    public static int getSupportAspect() {
        if (sSpecifyFrameAspect > 0) {
            return sSpecifyFrameAspect;
        }
        DisplayMetrics metrics = AppContext.get().getResources().getDisplayMetrics();
        // The longer side is passed first, so portrait and landscape give the same aspect: a
        // 1080x2400 screen is passed as 2400, 1080.
        return MediaInfo.translateFrameAspect(Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    public static String getSupportAspectString() {
        return MediaInfo.translateFrameAspect(getSupportAspect());
    }

    public static boolean writeToFile(String content, String path) {
        File file = new File(path);
        // A bare file name has no parent; otherwise missing directories are created, and if that
        // fails the write below throws and false comes back.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Replaces any existing file; try-with-resources closes the stream even when the write
        // fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.error(TAG, "writeToFile " + path + " " + e.getMessage());
            return false;
        }
    }

    public static void muteVoice(boolean mute) {
        AcsPlayerService.instance().handlePlayerMute(mute);
    }

    /**
     * Shows the service notice on the activity, with one button that calls the listener.
     */
    public static void showSystemServiceDialog(final Activity activity, final String title, final String content,
                                               final AcsPlayerDialog.DialogListener listener) {
        if (activity == null) {
            Log.error(TAG, "showSystemServiceDialog without an activity");
            return;
        }
        // Built and shown on the UI thread, so callers may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses an earlier notice first, so only one is on screen and the field never
                // points to a replaced dialog.
                releaseInternalAcsDialog();
                sInternalDialog = new AcsPlayerDialog.Builder(activity)
                        .title(title)
                        .content(content)
                        .confirm(activity.getString(R.string.streamsdk_dialog_know))
                        .confirmListener(listener)
                        .cancelable(false)
                        .build();
                sInternalDialog.show();
            }
        });
    }

    public static void releaseInternalAcsDialog() {
        if (sInternalDialog != null) {
            if (sInternalDialog.isShowing()) {
                sInternalDialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so a second call does
            // nothing.
            sInternalDialog = null;
        }
    }

    public static void hideNavigation(Window window) {
        if (window != null) {
            // Sticky immersive mode; setSystemUiVisibility replaces any flags already set on the
            // decor view.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String getTimeString(long seconds) {
        // E.g. 3725 s: 3725 / 3600 = 1, 3725 / 60 % 60 = 2, 3725 % 60 = 5, giving "01:02:05";
        // hours do not wrap, so 360000 s gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int getDefaultUserPhoto(Context context) {
        return R.drawable.streamsdk_ic_default_user;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, shared with it rather than copied.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1 and give null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws into its bounds, so they are set to the bitmap's size before drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Asks the legacy API for the backup download address and saves the files to the bundle's
     * restore path; the result goes to the client's callback.
     */
    public static void downloadBackupFiles(final Bundle bundle) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                final CloudAppClient.Callback callback = CloudAppClientInternal.getCallback();
                // Holds the HTTP status once known so the failure callback can report it; stays ""
                // when the address request or its JSON fails before any download.
                String stat = "";
                try {
                    String resp = RequestFactory.getPlayerRequest().getDownloadUrl(AppContext.get(), bundle);
                    // The "data" field of the answer is taken as the download address.
                    String url = new JSONObject(resp).optString("data");
                    File file = new File(bundle.getString("appBackupFileRestorePath"));
                    HttpHelper.HttpResult result = HttpHelper.httpDownload(url, 60 * 1000, file, null);
                    stat = String.valueOf(result.rspCode);
                    // Any status other than 200 becomes an exception, so it takes the failure path
                    // with the status and the server's text.
                    if (result.rspCode != 200) {
                        throw new IllegalStateException(result.rspContent);
                    }
                    final String done = stat;
                    // Both outcomes are posted to the main looper, so the client's callback runs
                    // on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRestoreFilesDownloadComplete(done);
                        }
                    });
                } catch (final Exception e) {
                    final String failed = stat;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRestoreFilesDownloadFailure(bundle, failed, e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
