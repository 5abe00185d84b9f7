package net.jalvovia;

/**
 * Wraps raw request or response content; subclasses decide how it is converted.
 */
public abstract class HttpBody {
    protected Object content;

    public HttpBody(Object obj) {
        this.content = obj;
    }

    public abstract String asString();
    public abstract byte[] asBytes();
}
