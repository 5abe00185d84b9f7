/*
 * Holds one xml identifier as a static int; cannot be instantiated.
 */
package com.cloud.libweb;

public final class R$xml {

    private R$xml() {
    }

    public static int app_update_file = 0x7f140000;
}
