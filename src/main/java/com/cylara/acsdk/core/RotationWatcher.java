/*
 * Tracks the orientation and rotation of the default display and calls
 * onRotationChanged(orientation, rotation) once for each new pair. The window manager calls
 * onRotationChanged(rotation) on each rotation event, which posts this object to the handler 30 ms
 * later. run() then reads the current configuration orientation and display rotation, corrects
 * them with verifyOrientation and compares them with the last recorded pair. init(Context) must
 * run first, because start() reads the static display and resources that every instance shares.
 */
package com.cylara.acsdk.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.Surface;
import android.view.WindowManager;

import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.IWindowManager;
import com.cylara.utils.Log;

public class RotationWatcher extends IRotationWatcher.Stub implements Runnable {
    private static Display display;
    private static Resources resources;
    private final boolean logEnabled;
    private Handler handler;
    private int lastOrientation;
    private int lastRotation;

    public RotationWatcher(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public RotationWatcher() {
        this(false);
    }

    public static void init(Context context) {
        display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        resources = context.getResources();
    }

    public static MediaInfo verifyOrientation(MediaInfo ami) {
        if (display != null && resources != null) {
            final int rotation = display.getRotation();
            ami.orientation = RotationWatcher.verifyOrientation
                    (resources.getConfiguration().orientation, rotation);
        } else {
            Log.warn("RotationWatcher", "@mDisplay or @mResources is null.");
        }
        return ami;
    }

    /**
     * Changes the orientation only on a square base display, where portrait and landscape are
     * swapped at 90 or 270 degrees; on a 1080x1080 display, portrait at ROTATION_90 becomes
     * landscape. Any other size or rotation returns orientation unchanged, and a log line is
     * written only when the value changed.
     */
    public static int verifyOrientation(int orientation, int rotation) {
        final Point dispSize = IWindowManager.getBaseDisplaySize();
        int ori = orientation;

        //  Check display size.
        if (dispSize.x == dispSize.y) {
            // On a square display, swap the orientation when rotated by 90 or 270 degrees.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    ori = Configuration.ORIENTATION_LANDSCAPE;
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    ori = Configuration.ORIENTATION_PORTRAIT;
                }
            }
        }

        if (orientation != ori) {
            Log.info("RotationWatcher", "verifyOrientation: (" + orientation + "," + rotation + ")-->" + ori);
        }

        return ori;
    }

    private boolean isStarted() {
        return this.handler != null;
    }

    /**
     * The baseline pair is refreshed on every call, but the handler and the window-manager
     * registration are set only by the first start, so a second start keeps the first handler.
     */
    public void start(Handler handler) {
        this.lastRotation = display.getRotation();
        this.lastOrientation = resources.getConfiguration().orientation;
        this.lastOrientation = RotationWatcher.verifyOrientation(this.lastOrientation, this.lastRotation);
        if (!isStarted()) {
            this.handler = handler;
            IWindowManager.watchRotation(this);
        }
    }

    /**
     * Clearing handler makes later run() calls return early, including a re-check that is already
     * posted.
     */
    public void stop() {
        if (isStarted()) {
            this.handler = null;
            IWindowManager.removeRotationWatcher(this);
        }
    }

    public void changeOrientation(Context context) {
        if (!isStarted() || display == null) {
            return;
        }

        synchronized (RotationWatcher.this) {
            final int ori = resources.getConfiguration().orientation;
            final int rotation = display.getRotation();
            if (this.logEnabled) {
                Log.info("RotationWatcher", "" + this.lastOrientation
                        + "-->" + ori + ", " + this.lastRotation + "-->" + rotation);
            }

            final int orientation = RotationWatcher.verifyOrientation(ori, rotation);

            // The handler is read once and checked again under the lock so that no callback is
            // delivered once handler has been cleared.
            final Handler currentHandler = this.handler;
            // The pair is recorded before the callback, so a repeated run with the same state
            // finds no difference and stays silent.
            if (currentHandler != null && (this.lastOrientation != orientation || this.lastRotation != rotation)) {
                this.lastOrientation = orientation;
                this.lastRotation = rotation;
                Log.info("RotationWatcher", "changeOrientation: "
                        + MediaHelper.descOrientation(this.lastOrientation) + ", "
                        + MediaHelper.descRotation(this.lastRotation));

                // The pending delayed re-check is dropped because the state it would read has just
                // been recorded.
                currentHandler.removeCallbacks(this);
                this.onRotationChanged(this.lastOrientation, this.lastRotation);
            }
        }
    }

    @Override
    public void run() {
        changeOrientation(AppContext.get());
    }

    @Override
    public void onRotationChanged(int rotation) {
        if (this.logEnabled) {
            Log.info("RotationWatcher", "rotation=" + rotation);
        }

        // Re-check the orientation shortly after the rotation event.
        final Handler currentHandler = this.handler;
        // Each event posts another run, and postDelayed does not merge them; in a burst of events
        // the runs after the first find no change and return without a callback.
        if (currentHandler != null) {
            currentHandler.postDelayed(this, 30);
        }
    }

    /**
     * Called when the verified orientation or the rotation changed.
     */
    public void onRotationChanged(int orientation, int rotation) {
    }
}
