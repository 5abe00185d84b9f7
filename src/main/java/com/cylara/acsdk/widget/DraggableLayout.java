/*
 * A frame layout that the user can drag inside its parent by changing its left and top margins,
 * then snap to the left or right edge on release. All touch handling happens in
 * onInterceptTouchEvent. A down records the start point and time, and a move becomes a drag only
 * after a time and distance threshold. An up that ends a drag snaps the view and claims the event.
 * The drag bounds are stored in fields when a drag starts and are reused by every later move and
 * by the release.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可拖动布局实现
 *
 */
public class DraggableLayout extends FrameLayout {

    private boolean moved = false;
    private long downTick = 0;
    private int lastX = 0;
    private int lastY = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;

    public DraggableLayout(Context context) {
        super(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void matchRightBottomMargin() {
        // 计算最大拖动范围
        ViewGroup vg = (ViewGroup)getParent();

        // Largest left and top margins that keep the view inside its parent, read once when each
        // drag starts, so a parent resize during a drag is not seen. The parent must be a
        // ViewGroup for the cast.
        rightMargin = vg.getWidth() - getWidth();
        bottomMargin = vg.getHeight() - getHeight();
    }

    private void onActionDown(MotionEvent ev) {
        lastX = (int)ev.getRawX();
        lastY = (int)ev.getRawY();
        moved = false;
        downTick = System.currentTimeMillis();
    }

    private void onActionMove(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        if (!moved) {
            // A drag starts only when the finger has been down more than 100 ms and has moved more
            // than 5 px on either axis. lastX/lastY are not updated before that, so the first step
            // carries the whole distance: 8 px to the right after 150 ms moves the view 8 px.
            if (System.currentTimeMillis() - downTick > 100) {
                if (Math.abs(x - lastX) > 5 || Math.abs(y - lastY) > 5) {
                    moved = true;
                    matchRightBottomMargin();
                }
            }
        }

        if (moved) {
            updateLayoutParams(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
    }

    private boolean onActionUp(MotionEvent ev) {
        if (moved) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();

            // Snaps to the nearer side. With a parent 1080 wide and a view 200 wide the limit is
            // 880 and half of it is 440, so a margin of 500 goes to 880 and 300 goes to 0. The top
            // margin keeps its dragged value.
            params.leftMargin = params.leftMargin > rightMargin >> 1 ? rightMargin : 0;
            setLayoutParams(params);
            invalidate();
        }

        return moved;
    }

    private void updateLayoutParams(int dx, int dy) {
        // The layout params must be MarginLayoutParams for this cast.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();

        params.leftMargin += dx;
        params.topMargin += dy;
        // Clamps each margin to [0, limit]. Because min runs after max, a view larger than its
        // parent ends at the negative limit. Example: 870 + 30 = 900 clamps to 880.
        params.leftMargin = Math.max(params.leftMargin, 0);
        params.topMargin = Math.max(params.topMargin, 0);
        params.leftMargin = Math.min(params.leftMargin, rightMargin);
        params.topMargin = Math.min(params.topMargin, bottomMargin);
        setLayoutParams(params);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consume = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onActionMove(ev);
                break;

            case MotionEvent.ACTION_DOWN:
                onActionDown(ev);
                break;

            case MotionEvent.ACTION_UP:
                consume = onActionUp(ev);
                break;
        }

        // After a drag, intercepting the up keeps children from treating it as a tap, since they
        // receive ACTION_CANCEL instead. Every other event goes to the default handling.
        return !consume ? super.onInterceptTouchEvent(ev) : consume;
    }
}
