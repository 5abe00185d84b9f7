/*
 * An untyped payload whose subclasses decide how to expose it as text or as bytes.
 */
package net.jalvovia;

public abstract class HttpBody {
    protected Object content;

    public HttpBody(Object content) {
        this.content = content;
    }

    public abstract String asString();
    public abstract byte[] asBytes();
}
