/*
 * Paints soft shadows from one base colour held at three alpha levels. drawCorner fills a rounded
 * corner with a radial gradient, and drawEdge fills a straight strip with a linear gradient. Each
 * draws through a caller-supplied Matrix between canvas save and restore. The gradient colour and
 * stop arrays are static and rewritten on every call, so all instances share them and they hold
 * only the latest call's values.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

    /**
     * Four radial colours, starting transparent at the centre; drawCorner picks the order of the
     * three tones after it.
     */
    private static final int[] radialColors = new int[4];

    /**
     * Stops 1 and 2 are overwritten by drawCorner from the shadow width; only 0 and 1.0 stay
     * fixed.
     */
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};

    private static final int[] linearColors = new int[3];

    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};
    private final Path arcPath = new Path();
    private Paint clipPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;
    private final Paint shadowPaint = new Paint();

    /**
     * Alpha 68 of 255, the darkest tone; mediumShadow uses 20 and faintShadow uses 0.
     */
    private int strongShadow;

    private int mediumShadow;

    private int faintShadow;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        setShadowColor(shadowColor);
        clipPaint.setColor(Color.TRANSPARENT);
        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF rect, int shadowWidth, float startAngle, float sweepAngle) {
        // A negative sweep selects the inner-corner case, where the tones darken toward the rim
        // and no clip is applied.
        boolean drawInsideCircle = sweepAngle < 0;
        Path arcPath = this.arcPath;

        if (drawInsideCircle) {
            radialColors[0] = 0;
            radialColors[1] = faintShadow;
            radialColors[2] = mediumShadow;
            radialColors[3] = strongShadow;
        } else {
            arcPath.rewind();
            arcPath.moveTo(rect.centerX(), rect.centerY());
            arcPath.arcTo(rect, startAngle, sweepAngle);
            arcPath.close();
            float inset = -shadowWidth;
            // Grows rect by shadowWidth on each side so the gradient runs outward from the
            // original arc. The caller's RectF stays enlarged after the call.
            rect.inset(inset, inset);
            radialColors[0] = 0;
            radialColors[1] = strongShadow;
            radialColors[2] = mediumShadow;
            radialColors[3] = faintShadow;
        }

        float radius = rect.width() / 2;

        // Guards the division below; a rect with zero or negative width draws nothing.
        if (radius <= 0) {
            return;
        }

        // With radius 20 and shadowWidth 8, centerRatio is 1 - 8/20 = 0.6 and stop 2 is 0.6 +
        // 0.4/2 = 0.8, so the colour ramp fills the outer 40% of the radius.
        float centerRatio = 1 - shadowWidth / radius;
        radialStops[1] = centerRatio;
        radialStops[2] = centerRatio + ( 1 - centerRatio ) / 2;

        RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        // Scales the vertical axis by height/width, stretching the radial gradient to the rect's
        // aspect.
        canvas.scale(1, rect.height() / rect.width());
        if (!drawInsideCircle) {
            // Removes the wedge between the centre and the original arc, so shadow appears only
            // outside the shape.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clipPaint);
        }
        canvas.drawArc(rect, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int shadowWidth) {
        rect.bottom += shadowWidth;
        // Together with the line above, this grows the rect upward by shadowWidth. With top 10,
        // bottom 20 and width 4, it becomes top 6, bottom 20.
        rect.offset(0, -shadowWidth);
        linearColors[0] = faintShadow;
        linearColors[1] = mediumShadow;
        linearColors[2] = strongShadow;

        // The vertical gradient runs from faint at the top to strong at the bottom.
        LinearGradient gradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        linearPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, linearPaint);
        canvas.restore();
    }


    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public void setShadowColor(int shadowColor) {
        strongShadow = ColorUtils.setAlphaComponent(shadowColor, 68);
        mediumShadow = ColorUtils.setAlphaComponent(shadowColor, 20);
        faintShadow = ColorUtils.setAlphaComponent(shadowColor, 0);

        // shadowPaint takes the darkest tone, and gradients pick up a new colour at their next
        // draw because they are rebuilt on every call.
        shadowPaint.setColor(strongShadow);
    }
}
