/*
 * Draws a progress ring. onDraw sizes the stroke from the view, paints a full grey circle, then
 * paints an accent arc whose sweep follows currentCount; setCurrentCount stores that value and
 * redraws.
 */
package zhu.dingdong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress view for the login screen: a grey ring with an arc over currentCount of
 * 100 parts of it, starting at the top.
 */
public class CustomizedProgressBar extends View {
    static final int MAX_COUNT = 100;
    int currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int arcColor;

    public CustomizedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        arcColor = ContextCompat.getColor(context, R.color.accent);
    }

    public void setCurrentCount(int currentCount) {
        // Values above MAX_COUNT are held at 100, so the arc never sweeps past one full turn.
        this.currentCount = Math.min(currentCount, MAX_COUNT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        // The oval is inset by a whole stroke width, which is more than the half stroke that
        // sticks out, so the ring stays inside the view. In a 120x120 view the stroke is 10 and
        // the oval spans 10 to 110.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(arcColor);
        // -90 degrees is twelve o'clock. A currentCount of 25 gives 360*25/100 = 90 degrees, a
        // quarter turn clockwise.
        canvas.drawArc(oval, -90, 360f * currentCount / MAX_COUNT, false, paint);
    }
}
