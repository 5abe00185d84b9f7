/*
 * Resolves a TextView's text and its four compound drawables from StateListText tables keyed by
 * android state attributes. The largest key in a table picks what it follows: state_selected or
 * its negation follows the selected flag, state_enabled or its negation the enabled flag, and
 * defaultValue a fixed entry. Drawable entries are URLs that Glide loads into one reusable target
 * per slot, which writes the loaded, failed or cleared drawable into that slot and keeps the other
 * three. Every enable or selection change reloads all four drawable tables, but the text only when
 * its table follows that same state.
 */
package com.sq.cloudui.wiget.state;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 描述：StateListTextView 的状态辅助类，根据状态切换文本和复合图片
 */
public class StateListTextViewHelper extends StateListViewHelper<TextView> {


    /**
     * 多状态文本
     */
    StateListText mStateListText;
    /**
     * Drawable tables for the left, top, right and bottom slots, kept so each state change can
     * resolve them again.
     */
    StateListText mStateListCompoundDrawableLeft;
    StateListText mStateListCompoundDrawableTop;
    StateListText mStateListCompoundDrawableRight;
    StateListText mStateListCompoundDrawableBottom;

    /**
     * One target per compound slot (left, top, right, bottom); each keeps its own request.
     */
    private final CompoundBackgroundTarget[] mCompoundTargets = new CompoundBackgroundTarget[4];

    public StateListTextViewHelper(StateListTextView targetView) {
        super(targetView);
    }

    /**
     * Glide target bound to one compound slot of a TextView, with index 0 to 3 in left, top,
     * right, bottom order.
     */
    public static class CompoundBackgroundTarget extends CustomTarget<Drawable> {
        private final TextView view;
        private int mCompoundIndex;

        public CompoundBackgroundTarget(@NonNull TextView view, int compoundIndex) {
            this.view = view;
            mCompoundIndex = compoundIndex;
        }

        private void appTargetDrawable(Drawable resource) {
            // getCompoundDrawables returns the current four in left, top, right, bottom order, so
            // the other three slots are passed back unchanged; an index outside 0 to 3 changes
            // nothing.
            Drawable[] compoundDrawables = ((TextView) view).getCompoundDrawables();
            if (mCompoundIndex == 0) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(resource, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
            } else if (mCompoundIndex == 1) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], resource, compoundDrawables[2], compoundDrawables[3]);
            } else if (mCompoundIndex == 2) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], resource, compoundDrawables[3]);
            } else if (mCompoundIndex == 3) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], resource);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failed load with no error drawable passes null, which empties this slot.
            appTargetDrawable(errorDrawable);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Glide calls this when it clears the request, after which the old drawable must not
            // be shown, so the slot takes the placeholder, which may be null.
            appTargetDrawable(placeholder);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            appTargetDrawable(resource);
        }
    }

    private void applyCompoundStateUri(StateListText stateListText, int state, int compoundIndex) {
        CharSequence imageUri = stateListText.getText(state);

        // A state with no URL returns early, so the slot keeps whatever it showed before.
        if (TextUtils.isEmpty(imageUri)) {
            return;
        }
        String url = imageUri.toString();
        RequestBuilder<Drawable> request = Glide.with(mTargetView).load(url);
        // Each slot reuses its own target, so a new load replaces only that slot's earlier request.
        if (mCompoundTargets[compoundIndex] == null) {
            mCompoundTargets[compoundIndex] = new StateListTextViewHelper.CompoundBackgroundTarget(mTargetView, compoundIndex);
        }
        request.into(mCompoundTargets[compoundIndex]);
    }

    private void setTextForEnableState(boolean isEnable) {
        if (mStateListText == null) {
            return;
        }
        // The negated attribute is the key for the off case; when that key has no entry, the
        // current text is the fallback and stays as it is.
        CharSequence text = isEnable ?
                mStateListText.getText(android.R.attr.state_enabled, mTargetView.getText()) :
                mStateListText.getText(-android.R.attr.state_enabled, mTargetView.getText());

        mTargetView.setText(text);
    }

    private void setTextForSelectState(boolean isSelect) {
        if (mStateListText == null) {
            return;
        }
        CharSequence text = isSelect ?
                mStateListText.getText(android.R.attr.state_selected, mTargetView.getText()) :
                mStateListText.getText(-android.R.attr.state_selected, mTargetView.getText());

        mTargetView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mStateListText != null) {
            int lastState = mStateListText.getLastState();
            // Text changes only when its table follows the enabled state; a table keyed on
            // selection or on the default is left alone here.
            if (lastState == android.R.attr.state_enabled || lastState == -android.R.attr.state_enabled) {
                setTextForEnableState(enabled);
            }
        }
        // All four drawable tables are resolved again whatever state they follow, so a
        // selection-keyed image is also requested again on an enabled change.
        setUriStateListCompoundDrawable(mStateListCompoundDrawableLeft, mStateListCompoundDrawableTop, mStateListCompoundDrawableRight, mStateListCompoundDrawableBottom);
    }

    @Override
    public void setSelected(boolean selected) {
        if (mStateListText != null) {
            int lastState = mStateListText.getLastState();
            if (lastState == android.R.attr.state_selected || lastState == -android.R.attr.state_selected) {
                setTextForSelectState(selected);
            }
        }
        setUriStateListCompoundDrawable(mStateListCompoundDrawableLeft, mStateListCompoundDrawableTop, mStateListCompoundDrawableRight, mStateListCompoundDrawableBottom);
    }

    public void setStateListText(StateListText stateListText) {
        mStateListText = stateListText;
        if (stateListText == null) {
            return;
        }
        // Applies the text for the view's current state right away, so it is correct before any
        // state change arrives.
        int lastState = stateListText.getLastState();
        if (lastState == android.R.attr.state_selected || lastState == -android.R.attr.state_selected) {
            setTextForSelectState(mTargetView.isSelected());
        } else if (lastState == android.R.attr.state_enabled || lastState == -android.R.attr.state_enabled) {
            setTextForEnableState(mTargetView.isEnabled());
        } else if (lastState == android.R.attr.defaultValue) {
            // An empty table also reports defaultValue, so the text becomes null here, which
            // TextView shows as empty; any other largest key leaves the text unchanged.
            mTargetView.setText(stateListText.getText(android.R.attr.defaultValue));
        }
    }

    public void setUriStateListCompoundDrawable(StateListText compoundDrawableLeft, StateListText compoundDrawableTop, StateListText compoundDrawableRight, StateListText compoundDrawableBottom) {
        // Stored so that later enable and selection changes can reload the same tables.
        mStateListCompoundDrawableLeft = compoundDrawableLeft;
        mStateListCompoundDrawableTop = compoundDrawableTop;
        mStateListCompoundDrawableRight = compoundDrawableRight;
        mStateListCompoundDrawableBottom = compoundDrawableBottom;

        setUriStateListCompoundDrawable(compoundDrawableLeft, 0);
        setUriStateListCompoundDrawable(compoundDrawableTop, 1);
        setUriStateListCompoundDrawable(compoundDrawableRight, 2);
        setUriStateListCompoundDrawable(compoundDrawableBottom, 3);
    }

    private void setUriStateListCompoundDrawable(StateListText stateListText, int compoundIndex) {
        if (null == stateListText) {
            return;
        }
        // Keys are chosen as for text: the view's current flag picks the positive or the negated
        // attribute.
        if (stateListText.getLastState() == android.R.attr.state_selected || stateListText.getLastState() == -android.R.attr.state_selected) {
            applyCompoundStateUri(stateListText, mTargetView.isSelected() ? android.R.attr.state_selected : -android.R.attr.state_selected, compoundIndex);
        } else if (stateListText.getLastState() == android.R.attr.state_enabled || stateListText.getLastState() == -android.R.attr.state_enabled) {
            applyCompoundStateUri(stateListText, mTargetView.isEnabled() ? android.R.attr.state_enabled : -android.R.attr.state_enabled, compoundIndex);
        } else if (stateListText.getLastState() == android.R.attr.defaultValue) {
            applyCompoundStateUri(stateListText, android.R.attr.defaultValue, compoundIndex);
        }
    }
}
