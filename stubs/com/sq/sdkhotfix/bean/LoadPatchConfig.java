/*
 * Stand-in (hot-fix library, not served): how a patch jar would be loaded.
 */
package com.sq.sdkhotfix.bean;

public class LoadPatchConfig {
    public final LoadJarType loadJarType;
    public final boolean flag;

    public LoadPatchConfig(LoadJarType loadJarType, boolean flag) {
        this.loadJarType = loadJarType;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return loadJarType + "/" + flag;
    }
}
