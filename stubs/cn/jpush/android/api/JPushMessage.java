/*
 * Stand-in for the JPush SDK's JPushMessage (JPush is not served); the stand-in push channel never sends
 * one, so it carries nothing.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
