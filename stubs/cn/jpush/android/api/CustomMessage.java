/*
 * Stand-in for the JPush SDK's custom (pass-through) message (JPush is not served).
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
