/*
 * STAND-IN for DanmakuFlameMaster (master.flame.danmaku, not served): a view that scrolls the
 * comments added to it from right to left over its width, each from its own time on, in its own
 * size and colour. Comments may be added from any thread.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Unlike DanmakuFlameMaster, prepare ignores its parser and settings and only posts prepared().
 * Comments are drawn in onDraw on the UI thread, each for a fixed 4000 ms, in rows taken from
 * their order in the list. The callback's danmakuShown and drawingFinished are never called.
 */
public class DanmakuView extends View implements IDanmakuView {
    /** Every comment crosses the view in this time. */
    private static final long DURATION = 4000;

    private final List<BaseDanmaku> shown = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (shown) {
            shown.add(item);
        }
    }

    @Override
    public void release() {
        startTime = -1;
        synchronized (shown) {
            shown.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) {
            return;
        }
        timer.currMillisecond = getCurrentTime();
        synchronized (shown) {
            Iterator<BaseDanmaku> it = shown.iterator();
            int row = 0;
            while (it.hasNext()) {
                BaseDanmaku d = it.next();
                long age = timer.currMillisecond - d.getTime();
                if (age > DURATION) {
                    it.remove();
                    continue;
                }
                paint.setTextSize(d.textSize);
                paint.setColor(d.textColor);
                String text = String.valueOf(d.text);
                float width = paint.measureText(text) + 2 * d.padding;
                float x = getWidth() - (getWidth() + width) * age / DURATION + d.padding;
                float lineHeight = d.textSize + 2 * d.padding;
                float y = lineHeight * (row % Math.max(1, (int) (getHeight() / lineHeight)) + 1) - d.padding;
                canvas.drawText(text, x, y, paint);
                row++;
            }
        }
        if (callback != null) {
            callback.updateTimer(timer);
        }
        postInvalidateOnAnimation();
    }
}
