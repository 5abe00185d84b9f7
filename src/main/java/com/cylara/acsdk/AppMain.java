/*
 * Static entry point for SDK startup, shutdown and shared Android services. load sets up BSLog,
 * loads the native library through JniNative and sets the log level to INFO. init prepares the
 * work directory, routes logs into it and starts the native layer with the work and cache paths,
 * and release shuts that layer down. System services and the single Config come from the nested
 * Holder, whose static block reads AppContext.get() on first access, so the context must exist
 * before any manager getter is called.
 */
package com.cylara.acsdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.helper.LogcatHelper;
import com.cylara.acsdk.helper.PlayerHelper;
import com.cylara.acsdk.widget.PermissionHelper;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.https.IHttpClient;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;

import java.io.File;

public final class AppMain {
  private static final String TAG = "AppMain";

  private AppMain() {
  }

  /**
   * Writes to the app-private preferences file named after the package. commit() writes
   * synchronously, and bundleVersion() reads the value back with "0.0" as its default.
   */
  public static void bundleVersion(final String version) {
    getSharedPreferences().edit()
      .putString("bundleVersion", version)
      .commit();
  }

  public static void checkPermission(final PermissionListener listener, final String... permissions) {
    PermissionHelper.requestPermission(AppContext.get(), listener, permissions);
  }

  /**
   * Reading a Holder field runs Holder's static initialiser once, so each manager getter returns
   * the instance fetched on first use.
   */
  public static AudioManager getAudioManager() {
    return Holder.AM;
  }

  public static Config getConfig() {
    return Holder.CONFIG;
  }

  public static ConnectivityManager getConnectivityManager() {
    return Holder.COM;
  }

  public static LocationManager getLocationManager() {
    return Holder.LM;
  }

  public static String[] getLocationPermissions() {
    return LOCATION_PERMISSIONS;
  }

  public static PackageManager getPackageManager() {
    return Holder.PM;
  }

  public static SensorManager getSensorManager() {
    return Holder.SM;
  }

  /**
   * Looked up on every call rather than cached; the file name is the package name.
   */
  public static SharedPreferences getSharedPreferences() {
    final Context context = AppContext.get();
    return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
  }

  public static TelephonyManager getTelephonyManager() {
    return Holder.TM;
  }

  public static WifiManager getWifiManager() {
    return Holder.WM;
  }

  public static boolean hasPermission(final String... permissions) {
    return PermissionHelper.hasPermission(AppContext.get(), permissions);
  }

  /**
   * A null workDir falls back to the app's internal files directory. mkdirs is tried when the
   * directory is absent, and its result is not checked.
   */
  public static void init(final Context context, File workDir, final boolean logcat) {
    if (workDir == null) {
      workDir = context.getFilesDir();
    }

    if (!workDir.exists()) {
      workDir.mkdirs();
    }

    // With logcat true, LogcatHelper.startLogcat captures log output into workDir; otherwise
    // LogcatHelper.redirectLog points it there.
    if (logcat) {
      LogcatHelper.startLogcat(workDir, true);
    } else {
      LogcatHelper.redirectLog(workDir);
    }

    JniNative.classInit();
    JniNative.nativeInit(workDir.getAbsolutePath(), context.getCacheDir().getAbsolutePath());
    IHttpClient.init(false, 0, 0);
    // Writes 0 to the "vdecOptimize" key of the native media configuration section.
    AcsConfigEx.vdecOptimize(0);
    PlayerHelper.storeCodecInfo();

    // Logs the key store and cipher strings that the native layer reports once it has been
    // initialised.
    Log.info(TAG, JniNative.getKeyStore() + ", " + JniNative.getCipher());
  }

  public static void load(final Context context, final File workDir) {
    BSLog.setup();
    JniNative.loadLibrary(context, workDir);
    BSLog.setLevel(android.util.Log.INFO);
  }

  /**
   * Deinitialises the native layer before releasing it.
   */
  public static void release() {
    JniNative.nativeDeinit();
    JniNative.nativeRelease();
    Log.info(TAG, "JniNative release exited.");
  }

  /**
   * Same as init with logcat capture off, so logs go through redirectLog.
   */
  public static void setup(final Context context, final File workDir) {
    init(context, workDir, false);
  }

  public static String bundleVersion() {
    return getSharedPreferences().getString("bundleVersion", "0.0");
  }

  public static void checkPermission(final PermissionListener listener) {
    checkPermission(listener, PERMISSIONS);
  }

  private static final String[] LOCATION_PERMISSIONS = new String[] {
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
  };

  private static final String[] PERMISSIONS = new String[] {
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Its static block fills every field in one pass, so an exception there surfaces on the first
   * access to any getter backed by Holder.
   */
  public static class Holder {
    private static final AudioManager AM;
    private static final ConnectivityManager COM;
    private static final Config CONFIG;
    private static final LocationManager LM;
    private static final PackageManager PM;
    private static final SensorManager SM;
    private static final TelephonyManager TM;
    private static final WifiManager WM;

    static {
      LM = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
      COM = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
      SM = (SensorManager) AppContext.get().getSystemService(Context.SENSOR_SERVICE);
      PM = AppContext.get().getPackageManager();
      // Wi-Fi, audio and telephony services come from the application context; the others come
      // from AppContext.get() directly.
      WM = (WifiManager) AppContext.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      AM = (AudioManager) AppContext.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      TM = (TelephonyManager) AppContext.get().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
      CONFIG = new Config();
    }

    private Holder() {
    }
  }
}
