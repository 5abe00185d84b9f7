/*
 * Holds a single style identifier as a static int; not instantiable.
 */
package com.cloud.libweb;

public final class R$style {

  private R$style() {}

  public static int Theme_App_Base = 0x7f120196;
}
