/*
 * Holds two layout identifiers as static int fields; not instantiable.
 */
package com.cloud.libweb;

public final class R$layout {

  private R$layout() {}

  public static int activity_cloud_h5 = 0x7f0c002e;

  public static int layout_web_container = 0x7f0c00e4;
}
