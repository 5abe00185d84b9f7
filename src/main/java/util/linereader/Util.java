package util.linereader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class Util {
    /**
     * The one charset LineReader accepts.
     */
    static final Charset CHARSET = StandardCharsets.US_ASCII;

    private Util() {
    }
}
