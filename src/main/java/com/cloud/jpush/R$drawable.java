package com.cloud.jpush;

/**
 * Groups static int constants behind a private constructor, so the class is never instantiated.
 * The fields are not final, so every read sees the current value.
 */
public final class R$drawable {
  public static int jpush_btn_blue_bg = 2131230969;
  public static int jpush_btn_grey_bg = 2131230970;
  public static int jpush_cancel_btn_bg = 2131230971;
  public static int jpush_close = 2131230972;
  public static int jpush_ic_richpush_actionbar_back = 2131230973;
  public static int jpush_ic_richpush_actionbar_divider = 2131230974;
  public static int jpush_interstitial_bg = 2131230975;
  public static int jpush_richpush_btn_selector = 2131230976;
  public static int jpush_richpush_progressbar = 2131230977;

  private R$drawable() {}
}
