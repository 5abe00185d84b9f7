/*
 * Holds two mipmap image identifiers as static ints; not instantiable.
 */
package com.cloud.libweb;

public final class R$mipmap {

  private R$mipmap() {}

  public static int web_ic_arrow_back_dark = 0x7f0e0127;

  public static int web_ic_arrow_back_dark2 = 0x7f0e0128;
}
