/*
 * Holds five attribute identifiers as public static int fields; the private constructor blocks
 * instantiation.
 */
package com.cloud.libweb;

public final class R$attr {

  private R$attr() {}

  public static int showBackIcon = 0x7f0403cd;

  public static int showTitleBar = 0x7f0403d8;

  public static int titleText = 0x7f0404d2;

  public static int titleTextColor = 0x7f0404d4;

  public static int titleTextSize = 0x7f0404d5;
}
