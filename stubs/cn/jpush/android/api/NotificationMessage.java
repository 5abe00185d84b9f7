package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's NotificationMessage (JPush is not served); the stand-in push channel never sends
 * one, so it carries nothing.
 */
public class NotificationMessage {
}
