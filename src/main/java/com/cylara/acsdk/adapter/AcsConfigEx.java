/*
 * Java side of a native configuration store whose values live in sections identified by constants
 * from AcsConfig, such as network, media, debug, performance and general. getConfig and setConfig
 * translate public key names into a section and a native key, renaming some, and box or unbox the
 * values. getNetwork and getCfgPerformance have native code fill fresh holder objects. classInit
 * registers the native bindings for this class and both holder classes.
 */
package com.cylara.acsdk.adapter;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AcsConfigEx extends AcsConfig {
  /**
   * nativeReadNetwork fills these fields; getNetwork then derives aSockType and vSockType from the
   * integer socket types.
   */
  public static class AcsCfgNetwork {
    public String address = "";
    public String aSockType = "";
    public int audioSockType = 0;
    public int audioPort = 0;
    public int audioExternalPort = 0;
    public String vSockType = "";
    public int videoSockType = 0;
    public int videoPort = 0;
    public int videoExternalPort = 0;
    public int mtu = 0;
    public int mtuDiff = 0;

    public static native void nativeClassInit();
  }

  /**
   * Fields start at -1, which stays visible for any field the native reader does not set.
   */
  public static class AcsCfgPerformance {
    public int maxCacheFrameCount = -1;
    public int maxCacheCtrlCount = -1;
    public int aDirectDropThreshold = -1;
    public int aPeriodicDropInterval = -1;
    public int aPeriodicDropThreshold = -1;
    public int vDirectDropThreshold = -1;

    public static native void nativeClassInit();
  }

  /**
   * Binds this class first, then the two holder classes whose fields the native readers fill.
   */
  public static void classInit() {
    nativeClassInit();
    AcsCfgNetwork.nativeClassInit();
    AcsCfgPerformance.nativeClassInit();
  }

  public static AcsCfgPerformance getCfgPerformance() {
    final AcsCfgPerformance cfgPerf = new AcsCfgPerformance();
    nativeReadPerformance(cfgPerf);
    return cfgPerf;
  }

  /**
   * Returns a boxed Integer, a String, or null for any unlisted key. The key must be non-null,
   * because a String switch calls hashCode on it. Some keys are renamed: peerDisplayRotation reads
   * displayRotation from the peer device section, and enableCtrlPerf reads enableCtrlPerformance
   * from the debug section.
   */
  public static Object getConfig(final String key) {
    Object val = null;

    switch (key) {
      case "address": val = nativeReadString(ACS_CFG_NETWORK, key); break;
      case "audioSockType": val = nativeReadInt(ACS_CFG_NETWORK, key); break;
      case "videoSockType": val = nativeReadInt(ACS_CFG_NETWORK, key); break;
      case "networkType": val = nativeReadInt(ACS_CFG_DEVICE, key); break;
      case "connTimeout": val = nativeReadInt(ACS_CFG_NETWORK, key); break;
      case "peerDisplayRotation": val = nativeReadInt(ACS_CFG_PEER_DEVICE, "displayRotation"); break;

      case "extraUserAgent": val = nativeGetInfo("userAgent"); break;
      case "enableCtrlPerf": val = nativeReadInt(ACS_CFG_DEBUG, "enableCtrlPerformance"); break;
      case "enableAudioPerf": val = nativeReadInt(ACS_CFG_DEBUG, "enableAudioPerformance"); break;
      case "enableVideoPerf": val = nativeReadInt(ACS_CFG_DEBUG, "enableVideoPerformance"); break;

      case "playTracks":
      case "vencType":
        val = nativeReadInt(ACS_CFG_MEDIA, key); break;

      case "boxid":
      case "sdkVersion":
      case "appName":
        val = nativeReadString(ACS_CFG_GENERAL, key); break;

      case "frameAspect": val = nativeReadInt(ACS_CFG_PERFORMANCE, key); break;
    }

    return val;
  }

  /**
   * Expects producer.general.version in the JSON from nativeGetPushProducer and joins it with
   * AcsConfig.version() as "a, b". Invalid JSON or any missing level returns null.
   */
  public static String getInternalVersion() {
    try {
      final String pushProducer = nativeGetPushProducer();
      final JSONObject jsonObject = new JSONObject(pushProducer);
      final JSONObject producer = jsonObject.getJSONObject("producer");
      final JSONObject general = producer.getJSONObject("general");

      return String.format("%s, %s", general.getString("version"), AcsConfig.version());
    } catch (final Exception ignored) {
    }

    return null;
  }

  public static AcsCfgNetwork getNetwork() {
    final AcsCfgNetwork network = new AcsCfgNetwork();
    nativeReadNetwork(network);

    network.aSockType = nativeIsockType(network.audioSockType);
    network.vSockType = nativeIsockType(network.videoSockType);

    return network;
  }

  /**
   * Accepts a JSONArray or a JSON array string. Any other type, a parse failure, an index not
   * below the length, or an entry without publicPort yields -1. With three entries, index 2 passes
   * the check (3 >= 3), while index 3 returns -1 at once.
   */
  public static int getPortmapsByIndex(final Object portmaps, final int index) {
    JSONArray portmapsArray = null;

    if (portmaps instanceof JSONArray) {
      portmapsArray = (JSONArray) portmaps;
    } else if (portmaps instanceof String) {
      try {
        portmapsArray = new JSONArray((String) portmaps);
      } catch (final Exception e) {
        Log.error(TAG, e.toString());
        e.printStackTrace();
      }
    }

    if (portmapsArray != null && portmapsArray.length() >= (index + 1)) {
      try {
        return sortPortmaps(portmapsArray).getJSONObject(index).getInt("publicPort");
      } catch (final Exception e) {
        Log.error(TAG, e.toString());
        e.printStackTrace();
      }
    }

    return -1;
  }

  /**
   * Integer keys unbox through (int), so they need an Integer; vBuffering and nalEopic need a
   * Boolean and are stored as 1 or 0. Other types throw ClassCastException, and null throws
   * NullPointerException except for extraUserAgent. Unknown keys are ignored, and keys such as mtu
   * and devType have no matching read in getConfig.
   */
  public static void setConfig(final String key, final Object value) {
    switch (key) {
      case "audioSockType": AcsConfig.nativeWriteInt(ACS_CFG_NETWORK, key, (int) value); break;
      case "videoSockType": AcsConfig.nativeWriteInt(ACS_CFG_NETWORK, key, (int) value); break;
      case "networkType": AcsConfig.nativeWriteInt(ACS_CFG_DEVICE, key, (int) value); break;
      case "connTimeout": AcsConfig.nativeWriteInt(ACS_CFG_NETWORK, key, (int) value); break;
      case "mtu": AcsConfig.nativeWriteInt(ACS_CFG_NETWORK, key, (int) value); break;

      case "extraUserAgent": nativePutInfo("userAgent", value != null ? value.toString() : null); break;
      case "enableCtrlPerf": AcsConfig.nativeWriteInt(ACS_CFG_DEBUG, "enableCtrlPerformance", (int) value); break;
      case "enableAudioPerf": AcsConfig.nativeWriteInt(ACS_CFG_DEBUG, "enableAudioPerformance", (int) value); break;
      case "enableVideoPerf": AcsConfig.nativeWriteInt(ACS_CFG_DEBUG, "enableVideoPerformance", (int) value); break;

      case "vBuffering":
      case "nalEopic":
        AcsConfig.nativeWriteInt(ACS_CFG_PERFORMANCE, key, (boolean) value ? 0x01 : 0x00);
        break;
      case "defaultProfileGroup": AcsConfig.nativeWriteInt(ACS_CFG_DEBUG, key, (int) value); break;

      case "devType": AcsConfig.nativeWriteString(ACS_CFG_GENERAL, key, (String) value); break;

      case "frameAspect": AcsConfig.nativeWriteInt(ACS_CFG_PERFORMANCE, key, (int) value); break;
    }
  }

  /**
   * Needs at least two elements: index 0 is stored as internalAddr and index 1 as externalAddr.
   */
  public static void storeNetworkAddress(final String[] address) {
    nativeWriteString(ACS_CFG_NETWORK, "internalAddr", address[0]);
    nativeWriteString(ACS_CFG_NETWORK, "externalAddr", address[1]);
  }

  public static void vdecOptimize(final int type) {
    nativeWriteInt(ACS_CFG_MEDIA, "vdecOptimize", type);
  }

  private static native void nativeClassInit();
  private static native void nativeReadNetwork(final AcsCfgNetwork network);
  private static native void nativeReadPerformance(final AcsCfgPerformance performance);
  public static native void nativeWriteNetwork(final AcsCfgNetwork network);

  public static native int nativeGetProfileLevels();
  public static native int nativeGetProfileInfo(final int pidx, final MediaInfo pdata);
  public static native MediaInfo nativeReadProfile(final int pidx);

  /**
   * Converts an integer socket type into the string that getNetwork stores in aSockType and
   * vSockType.
   */
  private static native String nativeIsockType(final int type);

  public static native void nativeSetFixedProfile(final int width, final int height, final int fps, final int plId);
  public static native void nativeSetDecodeType(final int type, final String profiles);
  public static native void nativeSetEncodeType(final int type, final String profiles);
  public static native void nativeSetRecordType(final int type, final String profiles);
  public static native void nativeSetRenderType(final int type, final String profiles);
  public static native void nativeSetProxyGroup(final short[] group, final short[] offset);

  public static native String nativeGetPushProducer();
  public static native void nativeReloadProfileJson(final String consumer);
  public static native String nativeMakeConsumer();
  public static native String nativeTranslate(final int errCode);
  public static native void nativeVerifySockType();

  private static final String TAG = "AcsConfigEx";
}
