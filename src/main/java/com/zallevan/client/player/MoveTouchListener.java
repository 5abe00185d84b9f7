/*
 * Keeps the state of one gesture in its fields: ACTION_DOWN stores the start, ACTION_MOVE places
 * the view at start plus finger travel once past the touch slop, and ACTION_UP or CANCEL ends the
 * drag; onMove and reLayout can be overridden.
 */
package com.zallevan.client.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Drags a view (the target, or the touched view when there is none) inside its parent. A touch
 * that does not move is left to the view, so its click still works. With sideAdsorb the target
 * snaps to the nearer side edge when released; reLayout runs after every drag.
 */
public class MoveTouchListener implements View.OnTouchListener {
    private final boolean mSideAdsorb;
    private final View mTarget;
    /**
     * Raw screen coordinates are used, as the view moves under the finger; each position is start
     * plus total travel.
     */
    private float mDownRawX, mDownRawY, mStartX, mStartY;
    /**
     * Once set, it stays set until UP/CANCEL, so small moves later in a drag still move the view.
     */
    private boolean mMoving;

    public MoveTouchListener(boolean sideAdsorb, View target) {
        mSideAdsorb = sideAdsorb;
        mTarget = target;
    }

    public MoveTouchListener(boolean sideAdsorb) {
        this(sideAdsorb, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = mTarget != null ? mTarget : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = view.getX();
                mStartY = view.getY();
                mMoving = false;
                // False leaves DOWN to the view, so its press and click handling starts as usual.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // E.g. with a slop of 8 px, a travel of (5, -3) is not yet a drag and goes to the
                // view.
                if (!mMoving && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    return false;
                }
                mMoving = true;
                float x = mStartX + dx;
                float y = mStartY + dy;
                if (view.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    // Keeps the view inside its parent: parent 1080 wide, view 200 wide, so x 950
                    // becomes 880.
                    x = Math.max(0, Math.min(x, parent.getWidth() - view.getWidth()));
                    y = Math.max(0, Math.min(y, parent.getHeight() - view.getHeight()));
                }
                onMove(view, x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap never set mMoving, so UP goes to the view and its click fires.
                if (!mMoving) {
                    return false;
                }
                mMoving = false;
                if (mSideAdsorb && view.getParent() instanceof ViewGroup) {
                    int parentWidth = ((ViewGroup) view.getParent()).getWidth();
                    // Compares centres: parent 1080, view 200 at x 300 has centre 400 < 540, so it
                    // snaps to 0; y is kept.
                    boolean left = view.getX() + view.getWidth() / 2f < parentWidth / 2f;
                    view.setX(left ? 0 : parentWidth - view.getWidth());
                }
                reLayout(view);
                return true;
            default:
                return false;
        }
    }

    /**
     * Receives the position already clamped to the parent.
     */
    public void onMove(View view, float x, float y) {
        view.setX(x);
        view.setY(y);
    }

    /**
     * Runs after each drag, after any snap; empty here.
     */
    public void reLayout(View view) {
    }
}
