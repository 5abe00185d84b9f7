/*
 * A vertical LinearLayout that creates and holds a single TextView for rich content. setIsExpand
 * caps the text at three lines when folded and lifts the cap when expanded, and a click on the
 * text flips that state. The layout starts folded.
 */
package com.sq.cloudui.wiget.rich;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rich text shown folded to a few lines; a tap on it unfolds or folds it again.
 */
public class ExpandTextLayout extends LinearLayout {
    private static final int FOLDED_LINES = 3;
    private final TextView mContentTextView;
    private boolean mIsExpand;

    public ExpandTextLayout(Context context) {
        this(context, null);
    }

    public ExpandTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContentTextView = new TextView(context);
        // Makes link spans in the content respond to taps.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(mContentTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentTextView.setOnClickListener(v -> setIsExpand(!mIsExpand));
        // Applies the three-line cap before any content is set.
        setIsExpand(false);
    }

    public void setIsExpand(boolean isExpand) {
        mIsExpand = isExpand;
        // Integer.MAX_VALUE acts as no line limit.
        mContentTextView.setMaxLines(isExpand ? Integer.MAX_VALUE : FOLDED_LINES);
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void setContent(CharSequence content) {
        mContentTextView.setText(content);
    }

    public TextView getContentTextView() {
        return mContentTextView;
    }
}
