/*
 * Holds SDK settings in two layers. A static Properties table, filled from Bundle extras by
 * copyFrom, backs feature switches that are read with fixed defaults. Each instance groups mutable
 * camera, low-quality streaming, microphone and player settings. AppMain.getConfig() supplies the
 * shared instance, which enablePerf and the camera setters change in place. Fields are public and
 * unsynchronised, so readers see whatever was last written.
 */
package com.cylara.acsdk;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

import java.util.Properties;

public final class Config {
  public static final String VERSION = "202509261125";

  /**
   * Static, so every Config instance shares the same table.
   */
  private static final Properties mProperties = new Properties();

  /**
   * Only Boolean, Integer, Long and String values are kept. Other types and null values fail the
   * instanceof test and are skipped, and a repeated key overwrites the earlier value.
   */
  public static void copyFrom(final Bundle extras) {
    for (final String key : extras.keySet()) {
      final Object value = extras.get(key);

      if (value instanceof Boolean || value instanceof Integer || value instanceof Long || value instanceof String) {
        mProperties.put(key, value);
      }
    }
  }

  public static boolean enableLocalIME() {
    return getBoolean("enableLocalIME", false);
  }

  /**
   * Defaults to true when enableLocation was never copied in, unlike enableLocalIME, which
   * defaults to false.
   */
  public static boolean enableLocation() {
    return getBoolean("enableLocation", true);
  }

  /**
   * Each key missing from the bundle is written as -1, so a call resets all five flags. For
   * example, a bundle with only enableAudioPerf=1 leaves audio at 1 and sets ctrl, video, camera
   * and microphone to -1.
   */
  public static void enablePerf(final Bundle bundle) {
    final int enableCtrlPerf = bundle.getInt("enableCtrlPerf", -1);
    AppMain.getConfig().getPlayer().enableCtrlPerf = enableCtrlPerf;

    final int enableAudioPerf = bundle.getInt("enableAudioPerf", -1);
    AppMain.getConfig().getPlayer().enableAudioPerf = enableAudioPerf;

    final int enableVideoPerf = bundle.getInt("enableVideoPerf", -1);
    AppMain.getConfig().getPlayer().enableVideoPerf = enableVideoPerf;

    final int enableCameraPerf = bundle.getInt("enableCameraPerf", -1);
    AppMain.getConfig().getCamera().enableCameraPerf = enableCameraPerf;

    final int enableMicrophonePerf = bundle.getInt("enableMicrophonePerf", -1);
    AppMain.getConfig().getMicrophone().enableMicrophonePerf = enableMicrophonePerf;
  }

  public static boolean enableSensor() {
    return getBoolean("enableSensor", true);
  }

  public void cameraAutoFocus(final boolean autoFocus) {
    this.CAMERA.autoFocus = autoFocus;
  }

  public boolean cameraPreview() {
    return this.CAMERA.previewMode;
  }

  public boolean cameraReportCapabilities() {
    return this.CAMERA.reportCapabilities;
  }

  /**
   * Portrait is set on both the camera and the low-quality stream so the two stay in the same
   * orientation.
   */
  public void cameraSetPortrait(final boolean portrait) {
    this.CAMERA.portrait = portrait;
    this.LQSTREAMING.portrait = portrait;
  }

  public void cameraSetPriviewSize(final boolean front, final int width, final int height) {
    if (front) {
      this.CAMERA.frontPreviewSize.set(width, height);
    } else {
      this.CAMERA.backPreviewSize.set(width, height);
    }
  }

  public Camera getCamera() {
    return this.CAMERA;
  }

  public LQStreaming getLQStreaming() {
    return this.LQSTREAMING;
  }

  public Microphone getMicrophone() {
    return this.MICROPHONE;
  }

  public Player getPlayer() {
    return this.PLAYER;
  }

  public void setLaunchDelayed(final long launchDelayed) {
    this.PLAYER.launchDelayed = launchDelayed;
  }

  public void cameraPreview(final boolean previewMode) {
    this.CAMERA.previewMode = previewMode;
  }

  public void cameraReportCapabilities(final boolean reportCapabilities) {
    this.CAMERA.reportCapabilities = reportCapabilities;
  }

  private static boolean getBoolean(final String key, final boolean defValue) {
    // The cast needs a Boolean; a String that copyFrom stored under the same key would throw
    // ClassCastException.
    final Boolean value = (Boolean) mProperties.get(key);
    return value != null ? value : defValue;
  }

  private static int getInt(final String key, final int defValue) {
    final Integer value = (Integer) mProperties.get(key);
    // Integer and Long are distinct box types, so a Long stored under the key cannot be read here.
    return value != null ? value : defValue;
  }

  private static long getLong(final String key, final long defValue) {
    final Long value = (Long) mProperties.get(key);
    return value != null ? value : defValue;
  }

  private final Microphone MICROPHONE = new Microphone();
  private final Camera CAMERA = new Camera();
  private final LQStreaming LQSTREAMING = new LQStreaming();
  private final Player PLAYER = new Player();

  public static class Camera {
    public boolean autoFocus;
    public int bitrate;
    public int dumpTime;
    /**
     * Both sizes start at 0x0 until cameraSetPriviewSize sets one.
     */
    public final Point frontPreviewSize = new Point(), backPreviewSize = new Point();
    public int max_fps;
    public int min_fps;
    public boolean portrait;
    public boolean previewMode;
    public boolean reportCapabilities;
    /**
     * Starts at -1, the same value enablePerf writes when the bundle lacks the key.
     */
    public int enableCameraPerf = -1;
  }

  public static class LQStreaming {
    public int bitrate;
    public int fps;
    public int height;
    public boolean portrait;
    public String rtmp_push_url;
    public int width;
  }

  public static class Microphone {
    public int bitrate;
    public int channels;
    public int dumpTime;
    public int sampleRate;
    public int smoothTimeSlider;
    public int enableMicrophonePerf = -1;
  }

  public static class Player {
    public int enableCtrlPerf;
    public int enableAudioPerf;
    public int enableVideoPerf;

    public boolean mediaCodecDisableRotation;
    public boolean mediaCodecForceSyncMode;

    public long launchDelayed;
    public boolean GLESYuv;
    public int perfUploadInterval;

    public Player() {
      final int SDK_INT = Build.VERSION.SDK_INT;

      this.mediaCodecForceSyncMode = false;
      // Rotation is disabled on Android versions before 6.0 (API 23).
      this.mediaCodecDisableRotation = SDK_INT < Build.VERSION_CODES.M;

      this.enableCtrlPerf = -1;
      this.enableAudioPerf = -1;
      this.enableVideoPerf = -1;
      this.launchDelayed = 0;
    }
  }
}
