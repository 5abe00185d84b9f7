/*
 * Holds one chat entry as public fields; toString joins id, uid and text with commas, printing
 * null for missing strings.
 */
package com.cylara.acsdk.player;

public class ChatInfo {
    public int id;
    public String uid;
    public String text;

    @Override
    public String toString() {
        return new StringBuilder().append(id).append(",").append(uid).append(",").append(text).toString();
    }
}
