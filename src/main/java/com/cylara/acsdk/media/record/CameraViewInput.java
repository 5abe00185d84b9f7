/*
 * Relays a bound View's key and touch input to an IUICallback and does no media processing. Both
 * the callback and the view are set through the "setUICallback" and "bindCameraView" actions. A
 * parameter of the wrong type clears that binding.
 */
package com.cylara.acsdk.media.record;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.acsdk.player.IUICallback;

/**
 * Forwards key and touch events of a bound view to the UI callback.
 */
@Deprecated
public final class CameraViewInput extends MediaFilter implements View.OnTouchListener, View.OnKeyListener
{
    private View view;
    private IUICallback mUICallback;

    public CameraViewInput()
    {
        super("CameraViewInput", 2, null);

        registerActions();
    }

    @Override
    public boolean process(Object message)
    {
        // do nothing
        return false;
    }

    /** android.view.View.OnKeyListener*/
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (mUICallback != null)
        {
            mUICallback.onKey(v, event);
        }
        return true;
    }

    /** android.view.View.OnTouchListener*/
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (mUICallback != null)
        {
            mUICallback.onTouch(v, event);
        }
        return true;
    }

    /**
     * A non-null view gets this object as its key and touch listener; null detaches the listeners
     * from the current view and forgets it.
     */
    private void bindVideoView(View v)
    {
        if (v != null)
        {
            view = v;
            view.setOnKeyListener(this);
            view.setOnTouchListener(this);
        }
        else if (view != null)
        {
            view.setOnKeyListener(null);
            view.setOnTouchListener(null);
            view = null;
        }
    }

    private void registerActions()
    {
        mActions.put("setUICallback", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                if (param instanceof IUICallback)
                {
                    mUICallback = (IUICallback) param;
                }
                else
                {
                    mUICallback = null;
                }
            }
        });

        mActions.put("bindCameraView", new IAction()
        {
            @Override
            public void execute(Object param)
            {
                if (param instanceof View)
                {
                    bindVideoView((View) param);
                }
                else
                {
                    bindVideoView(null);
                }
            }
        });
    }
}
