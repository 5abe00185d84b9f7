/*
 * A plain View that reports changes to its selected state. setSelected notifies one single-slot
 * listener and then a list of added listeners, but only when the state actually flips. The list is
 * created on the first add, and null entries are pruned from it during dispatch.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sq.cloudui.wiget.listener.OnSelectChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpandView extends View {
    private OnSelectChangeListener mOnSelectChangeListener;
    private List<OnSelectChangeListener> mOnSelectChangeListeners;

    public ExpandView(Context context) {
        super(context);
    }


    /**
     * The order is fixed: the single listener is called first, then the list entries in the order
     * they were added.
     */
    private void dispatchSelectChangeListener(boolean isSelect) {
        if (mOnSelectChangeListener != null) {
            mOnSelectChangeListener.onSelectedChanged(this, isSelect);
        }

        if (mOnSelectChangeListeners != null) {
            Iterator<OnSelectChangeListener> iterator = mOnSelectChangeListeners.iterator();
            // Null entries, for example from add(null), are removed through the iterator, so they
            // are dropped without a ConcurrentModificationException.
            while (iterator.hasNext()) {
                OnSelectChangeListener listener = iterator.next();
                if (listener == null) {
                    iterator.remove();
                } else {
                    listener.onSelectedChanged(this, isSelect);
                }
            }
        }
    }


    /**
     * Duplicates are not checked: adding the same listener twice makes it fire twice for each
     * change.
     */
    public void addOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        if (mOnSelectChangeListeners == null) {
            mOnSelectChangeListeners = new ArrayList<>();
        }
        mOnSelectChangeListeners.add(onSelectChangeListener);
    }

    public void removeOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        if (mOnSelectChangeListeners != null) {
            // List.remove drops only the first matching entry, so a listener added twice stays
            // registered once.
            mOnSelectChangeListeners.remove(onSelectChangeListener);
        }
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        mOnSelectChangeListener = onSelectChangeListener;
    }

    @Override
    public void setSelected(boolean selected) {
        // The old state is read before super changes it. As a result, setSelected(true) on a view
        // that is already selected calls no listener.
        boolean wasSelected = isSelected();
        super.setSelected(selected);
        if (wasSelected != selected) {
            dispatchSelectChangeListener(selected);
        }
    }


    public ExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
