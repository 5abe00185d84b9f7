/*
 * Stand-in (hot-fix library, not served): one patch config by name.
 */
package com.sq.sdkhotfix.bean;

import com.sq.sdkhotfix.listener.IHotFixListener;

public class HotFixInfo {
    public final String name;
    public final LoadPatchConfig loadPatchConfig;
    public final IHotFixListener listener;

    public HotFixInfo(String name, LoadPatchConfig loadPatchConfig, IHotFixListener listener) {
        this.name = name;
        this.loadPatchConfig = loadPatchConfig;
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "HotFixInfo{" + name + ", " + loadPatchConfig + "}";
    }
}
