/*
 * Reports whether Tink is restricted to FIPS-approved algorithms only.
 */
package app.crypto;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public abstract class FipsUtils {
    public static boolean isFipsEnabled() {
        return TinkFipsUtil.useOnlyFips();
    }
}
