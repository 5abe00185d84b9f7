/*
 * Keeps one process-wide instance whose application field other classes read for a context.
 */
package app.core;

import android.app.Application;

/**
 * APP 持有者
 * 持有 Application Context
 */
public final class AppHolder {

    public abstract static class SingletonHolder {
        public static final AppHolder instance = new AppHolder();
    }

    public Application application;
}
