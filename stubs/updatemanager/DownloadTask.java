/*
 * Stand-in for the app-update library that this project names under update* packages (no
 * registry here serves it): written from com.sq.cloudui.app.ApkUpgrade, its one caller. Offers a new version (a dialog when the options ask for one), downloads the
 * APK into the external cache with OkHttp, showing progress in a notification (and a dialog when
 * asked), then hands it to ApkInstaller.
 */
package updatemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import updateconfig.UpgradeOptions;
import updatelistener.ButtonClickListener;
import updateutil.ApkInstaller;
import updateutil.BridgeResponse;

public class DownloadTask {
    private static final String TAG = "DownloadTask";
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 0x5550;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String fileName;
    private String url;
    private int icon;
    private int version;
    private String description;
    private UpgradeOptions options = new UpgradeOptions().setShowDialog(false);

    private DownloadTask(Activity activity) {
        this.activity = activity;
    }

    public static DownloadTask with(Activity activity) {
        return new DownloadTask(activity);
    }

    public DownloadTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public DownloadTask setVersion(int version) {
        this.version = version;
        return this;
    }

    public DownloadTask setDescription(String description) {
        this.description = description;
        return this;
    }

    public DownloadTask setOptions(UpgradeOptions options) {
        this.options = options;
        return this;
    }

    public void start() {
        if (!options.showDialog) {
            download();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(description)
                .setCancelable(!options.forceUpdate)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    click(ButtonClickListener.UPDATE);
                    download();
                });
        if (!options.forceUpdate) {
            builder.setNegativeButton(android.R.string.cancel, (d, w) -> click(ButtonClickListener.CANCEL));
        }
        builder.show();
    }

    private void click(int id) {
        if (options.buttonClickListener != null) {
            options.buttonClickListener.onButtonClick(id);
        }
    }

    private void download() {
        File dir = activity.getExternalCacheDir();
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".tmp");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Update", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(icon).setContentTitle(fileName).setOnlyAlertOnce(true);
        ProgressDialog progressDialog = null;
        if (options.showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(description);
            progressDialog.setCancelable(!options.forceUpdate);
            progressDialog.show();
        }
        final ProgressDialog dialog = progressDialog;
        new Thread(() -> {
            boolean done = false;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long read = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        int percent = total > 0 ? (int) (read * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            manager.notify(NOTIFICATION_ID, notification.setProgress(100, percent, total <= 0).build());
                            if (dialog != null) {
                                main.post(() -> dialog.setProgress(percent));
                            }
                        }
                    }
                }
                done = temp.renameTo(target);
            } catch (Exception e) {
                Log.w(TAG, "download " + url + " (version " + version + ") failed: " + e);
                temp.delete();
            }
            manager.cancel(NOTIFICATION_ID);
            boolean installable = done;
            main.post(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (installable) {
                    ApkInstaller.install(activity, BridgeResponse.INSTALL_ACTION, target);
                }
            });
        }).start();
    }
}
