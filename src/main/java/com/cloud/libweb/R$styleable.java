package com.cloud.libweb;

/** Attributes that can be used with a TitleContentLayout.
     <p>Includes the following attributes:</p>
     <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td><code>{@link #TitleContentLayout_showBackIcon com.cloud.libweb:showBackIcon}</code></td><td></td></tr>
     <tr><td><code>{@link #TitleContentLayout_showTitleBar com.cloud.libweb:showTitleBar}</code></td><td></td></tr>
     <tr><td><code>{@link #TitleContentLayout_titleText com.cloud.libweb:titleText}</code></td><td></td></tr>
     <tr><td><code>{@link #TitleContentLayout_titleTextColor com.cloud.libweb:titleTextColor}</code></td><td></td></tr>
     <tr><td><code>{@link #TitleContentLayout_titleTextSize com.cloud.libweb:titleTextSize}</code></td><td></td></tr>
     </table>
     @see #TitleContentLayout_showBackIcon
     @see #TitleContentLayout_showTitleBar
     @see #TitleContentLayout_titleText
     @see #TitleContentLayout_titleTextColor
     @see #TitleContentLayout_titleTextSize
   */

public final class R$styleable {

  private R$styleable() {}

  /**
   * Positions of each attribute within the TitleContentLayout array below. A TypedArray obtained
   * with that array is read at these indexes.
   */
  public static int TitleContentLayout_showBackIcon = 0;

  public static int TitleContentLayout_showTitleBar = 1;

  public static int TitleContentLayout_titleText = 2;

  public static int TitleContentLayout_titleTextColor = 3;

  public static int TitleContentLayout_titleTextSize = 4;

  /**
   * Attribute ids in the same order as the index constants above. Each entry equals the matching
   * R$attr value, so reordering either side breaks the lookups.
   */
  public static int[] TitleContentLayout =
      new int[] {
        0x7f0403cd,
        0x7f0403d8,
        0x7f0404d2,
        0x7f0404d4,
        0x7f0404d5
      };
}
