package com.cloud.jpush;

/**
 * Uses the same holder shape as the sibling classes: public static int fields and a private
 * constructor that prevents instances. Because the fields are not final, Java does not treat them
 * as compile-time constants. Callers therefore read each value at run time rather than having it
 * inlined when they compile.
 */
public final class R$id {
  public static int actionbarLayoutId = 2131296333;
  public static int banner = 2131296374;
  public static int banner_content = 2131296375;
  public static int bg_view = 2131296382;
  public static int btn_countdown = 2131296781;
  public static int btn_one = 2131296782;
  public static int btn_parent_view = 2131296783;
  public static int btn_two = 2131296784;
  public static int content_view = 2131296855;
  public static int countdown_container = 2131296860;
  public static int frame = 2131296973;
  public static int image = 2131297005;
  public static int image_close = 2131297006;
  public static int image_only = 2131297007;
  public static int image_small = 2131297008;
  public static int imgRichpushBtnBack = 2131297009;
  public static int imgView = 2131297010;
  public static int img_bottom_close = 2131297011;
  public static int img_top_close = 2131297012;
  public static int margeview = 2131297098;
  public static int popLayoutId = 2131297224;
  public static int pushPrograssBar = 2131297238;
  public static int rlRichpushTitleBar = 2131297266;
  public static int text_content = 2131297497;
  public static int text_title = 2131297501;
  public static int tvRichpushTitle = 2131297538;
  public static int wvPopwin = 2131297635;

  private R$id() {}
}
