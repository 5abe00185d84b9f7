/*
 * Extends SwipeRefreshLayout so that a mostly sideways drag is left to child views and not taken
 * as a pull-to-refresh. The down point is recorded, and once a move goes further sideways than the
 * touch slop and further sideways than vertically, interception is refused for the rest of that
 * gesture.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutX extends SwipeRefreshLayout {

    private float startX = 0, startY = 0;
    private boolean mIsVpDrag;



    public SwipeRefreshLayoutX(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRefreshLayoutX(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDrag = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once the flag is set, every later move in the gesture is passed on without
                // consulting the parent class.
                if (mIsVpDrag) {
                    return false;
                }
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // 横向拖动超过阈值后, 本次手势不再拦截
                if (distanceX > ViewConfiguration.get(getContext()).getScaledTouchSlop() && distanceX > distanceY) {
                    mIsVpDrag = true;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Up and cancel clear the flag, and so does ACTION_DOWN, so each new gesture
                // starts unflagged.
                mIsVpDrag = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mIsVpDrag = false;
                break;
            }
        }
        // 其余情况交给父类处理
        return super.onInterceptTouchEvent(ev);
    }
}
