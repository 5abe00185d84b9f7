package com.sq.cloudplayerapp;

/**
 * The app's build settings, the fields a Gradle build would write as buildConfigField.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final boolean IS_DEMO_BUILD = false;

    /** The cloud environment the app starts in: a SdkConfig.CloudEnv value. */
    public static final String CLOUD_ENV = "pro";

    private BuildConfig() {
    }
}
