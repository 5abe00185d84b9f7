package com.cloud.jpush;

/**
 * Another non-final static int holder with a private constructor, kept separate from the id and
 * drawable groups.
 */
public final class R$layout {
  public static int jpush_banner = 2131493085;
  public static int jpush_full = 2131493086;
  public static int jpush_interstitial = 2131493087;
  public static int jpush_popwin_layout = 2131493088;
  public static int jpush_webview_layout = 2131493089;

  private R$layout() {}
}
