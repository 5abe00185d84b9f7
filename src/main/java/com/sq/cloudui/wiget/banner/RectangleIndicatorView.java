/*
 * A page indicator that draws a horizontal row of rounded rectangles, one per page, with the
 * selected one wider and in its own color. Sizes, colors, the page count and the selection live in
 * the inner IndicatorConfig, which starts from DefaultValue and is overridden by XML attributes in
 * initAttrType. setIndicatorSize changes the count and requests a layout, because the width
 * depends on it, while setSelectPosition only redraws. onMeasure sizes the view to fit the row
 * exactly, and onDraw lays the rectangles left to right from x 0.
 */
package com.sq.cloudui.wiget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;

import com.sq.cloudui.R;

public class RectangleIndicatorView extends View {
    Paint mPaint;
    RectF rectF;
    private IndicatorConfig config;

    public RectangleIndicatorView(Context context) {
        this(context, null);
    }

    public RectangleIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        config = new IndicatorConfig();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setColor(config.getNormalColor());
        rectF = new RectF();
        initAttrType(context, attrs);
    }

    private void initAttrType(Context context, AttributeSet attrs) {
        // Without attrs, as from the one-argument constructor, the config keeps its DefaultValue
        // fields. The DefaultValue fallbacks passed here are raw pixels, while XML dimensions are
        // converted to pixels.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectangleIndicatorView);
            int normalW = typedArray.getDimensionPixelSize(R.styleable.RectangleIndicatorView_indicator_normal_width, DefaultValue.INDICATOR_NORMAL_WIDTH);
            int selectedW = typedArray.getDimensionPixelSize(R.styleable.RectangleIndicatorView_indicator_selected_width, DefaultValue.INDICATOR_SELECTED_WIDTH);
            int normalColor = typedArray.getColor(R.styleable.RectangleIndicatorView_indicator_normal_color, DefaultValue.INDICATOR_NORMAL_COLOR);
            int selectedColor = typedArray.getColor(R.styleable.RectangleIndicatorView_indicator_selected_color, DefaultValue.INDICATOR_SELECTED_COLOR);
            int space = typedArray.getDimensionPixelSize(R.styleable.RectangleIndicatorView_indicator_space, DefaultValue.INDICATOR_SPACE);
            int height = typedArray.getDimensionPixelSize(R.styleable.RectangleIndicatorView_indicator_height, DefaultValue.INDICATOR_HEIGHT);
            int radius = typedArray.getDimensionPixelSize(R.styleable.RectangleIndicatorView_indicator_radius, DefaultValue.INDICATOR_RADIUS);
            typedArray.recycle();
            config.setNormalWidth(normalW)
                    .setSelectedWidth(selectedW)
                    .setSelectedColor(selectedColor)
                    .setNormalColor(normalColor)
                    .setIndicatorSpace(space)
                    .setHeight(height)
                    .setRadius(radius);
        }
    }

    /**
     * Changes made through the returned config do not redraw or relayout by themselves; call
     * invalidate or requestLayout, or use the view's setters.
     */
    public IndicatorConfig getConfig() {
        return config;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: 3 pages, current 1, normal width 5, selected width 7 and space 5 give rects
        // [0,5], [10,17] and [22,27], each running from y 0 to the config height.
        int indicatorSize = config.getIndicatorSize();
        float fLeft = 0;
        for (int i = 0; i < indicatorSize; i++) {
            mPaint.setColor(config.getCurrentPosition() == i ? config.getSelectedColor() : config.getNormalColor());
            // If currentPosition is outside 0 to size-1, every rect takes the normal width and
            // color, so the row ends short of the measured width by the selected width minus the
            // normal width.
            int w = config.getCurrentPosition() == i ? config.getSelectedWidth() : config.getNormalWidth();
            rectF.set(fLeft, 0, fLeft + w, config.getHeight());
            fLeft += w + config.getIndicatorSpace();
            canvas.drawRoundRect(rectF, config.getRadius(), config.getRadius(), mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int indicatorSize = config.getIndicatorSize();
        int space = config.getIndicatorSpace();
        // Counts one selected rect, size-1 normal rects and size-1 gaps; for the onDraw example
        // that is 5*2 + 5*2 + 7 = 27. The parent's measure specs are not consulted, and with no
        // pages the width is 0 while the height stays the config height.
        int size = indicatorSize <= 0 ? 0 : space * (indicatorSize - 1) + config.getNormalWidth() * (indicatorSize - 1) + config.getSelectedWidth();
        setMeasuredDimension(size, config.getHeight());
    }

    public void setIndicatorSize(int indicatorSize) {
        config.setIndicatorSize(indicatorSize);
        requestLayout();
    }

    /**
     * Only redraws: the measured width counts one selected rect whatever the position, so moving
     * the selection never changes the size.
     */
    public void setSelectPosition(int position) {
        config.setCurrentPosition(position);
        invalidate();
    }

    /**
     * Defaults in pixels and ARGB colors, used both as IndicatorConfig field initializers and as
     * attribute fallbacks.
     */
    private interface DefaultValue {
        int INDICATOR_NORMAL_WIDTH = 5;
        int INDICATOR_SELECTED_WIDTH = 7;
        int INDICATOR_NORMAL_COLOR = 0x88AAAAAA;
        int INDICATOR_SELECTED_COLOR = 0x88000000;
        int INDICATOR_SPACE = 5;
        int INDICATOR_HEIGHT = 3;
        int INDICATOR_RADIUS = 3;
    }

    /**
     * Mutable settings shared by onMeasure and onDraw, with setters that return this for chaining.
     * indicatorSize and currentPosition start at 0, so nothing is drawn until a count is set.
     */
    public class IndicatorConfig {
        private int indicatorSize;
        private int currentPosition;
        private int gravity = Gravity.CENTER;
        // 指示器间距
        private int indicatorSpace = DefaultValue.INDICATOR_SPACE;
        private int normalWidth = DefaultValue.INDICATOR_NORMAL_WIDTH;
        private int selectedWidth = DefaultValue.INDICATOR_SELECTED_WIDTH;

        @ColorInt
        private int normalColor = DefaultValue.INDICATOR_NORMAL_COLOR;

        @ColorInt
        private int selectedColor = DefaultValue.INDICATOR_SELECTED_COLOR;

        private int radius = DefaultValue.INDICATOR_RADIUS;
        private int height = DefaultValue.INDICATOR_HEIGHT;

        public int getCurrentPosition() {
            return currentPosition;
        }

        public int getGravity() {
            return gravity;
        }

        public int getHeight() {
            return height;
        }

        public int getIndicatorSize() {
            return indicatorSize;
        }

        public int getIndicatorSpace() {
            return indicatorSpace;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getNormalWidth() {
            return normalWidth;
        }

        public int getRadius() {
            return radius;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getSelectedWidth() {
            return selectedWidth;
        }

        public IndicatorConfig setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            return this;
        }

        public IndicatorConfig setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public IndicatorConfig setHeight(int height) {
            this.height = height;
            return this;
        }

        public IndicatorConfig setIndicatorSize(int indicatorSize) {
            this.indicatorSize = indicatorSize;
            return this;
        }

        public IndicatorConfig setIndicatorSpace(int indicatorSpace) {
            this.indicatorSpace = indicatorSpace;
            return this;
        }

        public IndicatorConfig setNormalColor(@ColorInt int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public IndicatorConfig setNormalWidth(int normalWidth) {
            this.normalWidth = normalWidth;
            return this;
        }

        public IndicatorConfig setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public IndicatorConfig setSelectedColor(@ColorInt int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public IndicatorConfig setSelectedWidth(int selectedWidth) {
            this.selectedWidth = selectedWidth;
            return this;
        }
    }
}
