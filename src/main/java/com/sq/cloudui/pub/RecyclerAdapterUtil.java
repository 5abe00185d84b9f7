/*
 * Wraps RecyclerView adapter observation so that each of the five data-change notifications runs
 * one Consumer. The Consumer receives the observer itself, so it can unregister from inside the
 * callback. The two-argument form leaves unregistering to the caller through the returned
 * observer. The lifecycle form ties unregistering to ON_DESTROY of the given owner.
 */
package com.sq.cloudui.pub;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs one callback on every kind of adapter data change.
 */
public final class RecyclerAdapterUtil {

    private RecyclerAdapterUtil() {
    }

    public static RecyclerView.AdapterDataObserver registerEveryChangeObserver(RecyclerView.Adapter<?> adapter,
                                                                             Consumer<RecyclerView.AdapterDataObserver> onChange) {
        // Each override ignores positions and counts; only the fact that something changed reaches
        // onChange.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // this is the anonymous observer, not the utility class, so the callback can pass
                // it to adapter.unregisterAdapterDataObserver.
                onChange.accept(this);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChange.accept(this);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChange.accept(this);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChange.accept(this);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChange.accept(this);
            }
        };
        // Registered before returning, so a notify issued right after this call already reaches
        // onChange.
        adapter.registerAdapterDataObserver(observer);
        return observer;
    }

    /**
     * As above, and the observer is unregistered when the owner is destroyed.
     */
    public static RecyclerView.AdapterDataObserver registerEveryChangeObserver(LifecycleOwner owner, RecyclerView.Adapter<?> adapter,
                                                                             Consumer<RecyclerView.AdapterDataObserver> onChange) {
        RecyclerView.AdapterDataObserver observer = registerEveryChangeObserver(adapter, onChange);
        // Call this while the owner is not yet destroyed: an observer added in the DESTROYED state
        // receives no ON_DESTROY event, and the data observer would then stay registered.
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    adapter.unregisterAdapterDataObserver(observer);
                    // Removing itself after unregistering stops the owner's lifecycle from keeping
                    // references to the adapter and callback once they are detached.
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        return observer;
    }
}
