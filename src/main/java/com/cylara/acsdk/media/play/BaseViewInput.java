/*
 * Base for filters tied to a video view. It answers actions that set a UI callback, change
 * orientation and bind a view, resizes the player window to the view's shape for the current
 * orientation, and forwards touch events to the input adapter. It takes no media: process returns
 * false. Subclasses define how a view is bound.
 */
package com.cylara.acsdk.media.play;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.acsdk.player.IUICallback;

/**
 * View输入处理
 */
public abstract class BaseViewInput extends MediaFilter implements View.OnTouchListener {

    /**当前方向: 低8位为方向, 次8位为旋转*/
    private int curOrientation = -1;
    public View videoView;
    public final AcsInputEx mInputAdapter = new AcsInputEx();
    private IUICallback mUICallback;
    /**
     * Read once at construction from the app config.
     */
    private final boolean canSendTouchEvent = !AppMain.getConfig().cameraPreview();

    public BaseViewInput(String name) {
        super(name, 2, null);
        registerActions();
    }

    private int getOrientation() {
        // For example 0x0102 gives orientation 2 and rotation 1; the initial -1 gives 255 for
        // both, which matches no orientation in matchWndSize.
        return curOrientation & 0xFF;
    }

    private int getRotation() {
        return (curOrientation >> 8) & 0xFF;
    }

    private void registerActions() {
        mActions.put("setUICallback", new IAction() {
            @Override
            public void execute(Object obj) {
                if (obj instanceof IUICallback) {
                    mUICallback = (IUICallback) obj;
                } else {
                    mUICallback = null;
                }
            }
        });

        mActions.put("changeOrientation", new IAction() {
            @Override
            public void execute(Object obj) {
                if (obj instanceof Point) {
                    // Only the y field of the Point is used here.
                    curOrientation = ((Point) obj).y;
                    if (videoView != null) {
                        matchWndSize(videoView.getWidth(), videoView.getHeight());
                    }
                }
            }
        });

        mActions.put("bindVideoView", new IAction() {
            @Override
            public void execute(Object arg) {
                if (arg instanceof View) {
                    bindVideoView((View)arg);
                } else {
                    // Anything that is not a View unbinds the current one.
                    bindVideoView(null);
                }
            }
        });
    }

    public abstract void bindVideoView(View videoView);

    public void matchWndSize(int w, int h) {
        final int orientation = getOrientation();
        final int rotation = getRotation();

        // Portrait puts the shorter side first: 1920x1080 or 1080x1920 both become 1080x1920;
        // landscape reverses this. Other orientations leave the window size alone but still adjust
        // the axes.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            final int width = w > h ? h : w;
            final int height = w <= h ? h : w;
            IPlayer.player().setWndsize(width, height);
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final int width = w > h ? w : h;
            final int height = w > h ? h : w;
            IPlayer.player().setWndsize(width, height);
        }
        AcsInputEx.adjustAxes(orientation, rotation);
    }

    @Override
    public boolean process(Object data) {
        return false;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // The UI callback sees every touch event, even when it is not forwarded; returning true
        // consumes the event when touch sending is off.
        if (mUICallback != null) {
            mUICallback.onTouch(v, event);
        }
        // cameraPreview时不发送触屏事件
        return canSendTouchEvent ? mInputAdapter.onTouch(v, event) : true;
    }

}
