/*
 * Process-wide singleton that hands a fragment supplier to CompositeActivity. startActivity stores
 * the supplier in a map under the fragment name and launches the activity with that name as an
 * extra; the activity later takes it out with pollFragmentSupplier. The map is a plain HashMap
 * with no locking.
 */
package com.sq.cloudui.ui.composite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Supplier;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class CompositeManager {
    private HashMap<String, Supplier<Fragment>> mFragmentSupplierHolder = new HashMap<>();

    public static CompositeManager getInstance() {
        return Single.INSTANCE;
    }

    /**
     * Get, then remove: each stored supplier is returned once, and an unknown or already polled
     * name yields null.
     */
    public Supplier<Fragment> pollFragmentSupplier(String fragmentName) {
        Supplier<Fragment> fs = mFragmentSupplierHolder.get(fragmentName);
        mFragmentSupplierHolder.remove(fragmentName);
        return fs;
    }

    public void startActivity(Context context, Bundle launchArguments, String fragmentName, Supplier<Fragment> fs) {
        // Starting twice with the same name replaces the earlier supplier before either activity
        // has polled it.
        mFragmentSupplierHolder.put(fragmentName, fs);
        Intent intent = new Intent(context, CompositeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(Const.KEY_FRAGMENT_NAME, fragmentName);
        intent.putExtra("launch_args", launchArguments);
        context.startActivity(intent);
    }

    private static class Single {
        private static final CompositeManager INSTANCE = new CompositeManager();
    }

    public interface Const {
        String KEY_FRAGMENT_NAME = "KEY_FRAGMENT_NAME";
    }
}
