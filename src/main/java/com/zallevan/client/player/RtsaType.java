/*
 * String constants that name the two RTSA protocol variants and the two RTSA transport modes.
 */
package com.zallevan.client.player;

public final class RtsaType {
    public  static final String RTSA_V3 = "RTSA_v3";
    public  static final String RTSA = "RTSA";
    public  static final String RTSA_TRANSPORT_MODE_DEFAULT = "default";
    public  static final String RTSA_TRANSPORT_MODE_P2P = "p2p";
}
