/*
 * Holds a byte array as an HttpBody. A null array reads as an empty string, but asBytes returns it
 * as null.
 */
package net.jalvovia;

public class ByteArrayBody extends HttpBody {
    public ByteArrayBody(byte[] content) {
        super(content);
    }

    @Override
    public String asString() {
        if (this.content == null) {
            return "";
        }
        // Decodes with the platform default charset.
        return new String((byte[]) this.content);
    }

    @Override
    public byte[] asBytes() {
        return (byte[]) this.content;
    }
}
