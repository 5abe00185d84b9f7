package com.cloud.jpush;

/**
 * Same static int holder shape, grouping four constants whose names share one prefix.
 */
public final class R$string {
  public static int jg_channel_name_p_default = 2131821438;
  public static int jg_channel_name_p_high = 2131821439;
  public static int jg_channel_name_p_low = 2131821440;
  public static int jg_channel_name_p_min = 2131821441;

  private R$string() {}
}
