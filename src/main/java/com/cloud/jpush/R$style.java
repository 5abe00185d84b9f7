package com.cloud.jpush;

/**
 * Holder for two static int constants; it cannot be instantiated.
 */
public final class R$style {
  public static int JPushDialogStyle = 2131886322;
  public static int JPushTheme = 2131886323;

  private R$style() {}
}
