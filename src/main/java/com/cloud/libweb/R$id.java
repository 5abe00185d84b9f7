/*
 * Holds six id values as public static, non-final int fields; the private constructor prevents
 * creating instances of the class.
 */
package com.cloud.libweb;

public final class R$id {

  private R$id() {}

  public static int layout_container = 0x7f090317;

  public static int main = 0x7f090349;

  public static int web_content_container = 0x7f090557;

  public static int web_icon_title_back = 0x7f090558;

  public static int web_title_bar_container = 0x7f090559;

  public static int web_tv_title_text = 0x7f09055a;
}
