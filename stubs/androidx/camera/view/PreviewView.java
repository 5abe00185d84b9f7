/*
 * STAND-IN for CameraX's PreviewView (androidx.camera.view), which no registry here serves: the
 * camera preview surface. This host has no camera, so it stays an empty frame.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
