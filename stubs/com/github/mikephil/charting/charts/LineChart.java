// Stand-in for the chart library (com.github.mikephil.charting), which no package registry serves; see README.
// A plain view: it draws each data set's values as a line in its colour, with the values, the
// x labels, the legend and the description, under the view port's touch matrix.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private float phaseY = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    //y方向从0展开到原值
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float left = 40 * density, top = 30 * density;
        float right = getWidth() - 20 * density, bottom = getHeight() - 30 * density;
        paint.setTextSize(12 * density);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, right - paint.measureText(description), getHeight() - 8 * density, paint);
        if (data == null) {
            return;
        }
        float min = 0f, max = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getValues()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        float range = max > min ? max - min : 1f;
        int count = Math.max(data.getXVals().size(), 2);
        float step = (right - left) / (count - 1);
        float legendX = left;
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawText(set.getLabel(), legendX, 16 * density, paint);
            legendX += paint.measureText(set.getLabel()) + 16 * density;
        }

        // The view port zooms in on the chart, never out of it.
        Matrix matrix = new Matrix(viewPortHandler.getMatrixTouch());
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MSCALE_X] = Math.max(values[Matrix.MSCALE_X], 1f);
        values[Matrix.MSCALE_Y] = Math.max(values[Matrix.MSCALE_Y], 1f);
        matrix.setValues(values);
        canvas.save();
        canvas.concat(matrix);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), left + i * step, bottom + 16 * density, paint);
        }
        paint.setStrokeWidth(2 * density);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setTextSize(data.getValueTextSize() * density);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getValues().size(); i++) {
                Entry entry = set.getValues().get(i);
                float x = left + entry.getXIndex() * step;
                float y = bottom - (entry.getVal() - min) / range * (bottom - top) * phaseY;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                canvas.drawCircle(x, y, 3 * density, paint);
                canvas.drawText(String.valueOf(entry.getVal()), x, y - 6 * density, paint);
                lastX = x;
                lastY = y;
            }
        }
        canvas.restore();
    }
}
