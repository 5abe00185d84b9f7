/*
 * Holds a mutable string key and a Bundle of extras; the constructor and setters store the
 * references given, with no copying or checks.
 */
package com.sq.cloudui.wiget.recycler;

import android.os.Bundle;

public class PayLoader {
    private String key;
    private Bundle extra;

    public PayLoader(String key, Bundle extra) {
        this.key = key;
        this.extra = extra;
    }

    public Bundle getExtra() {
        return extra;
    }

    public String getKey() {
        return key;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
