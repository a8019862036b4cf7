// Stand-in for the chart library (com.github.mikephil.charting), which no package registry serves; see README.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/**
 * Holds the zoom and pan of the chart as a matrix that the chart draws under.
 */
public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }
}
