// Stand-in for the chart library (com.github.mikephil.charting), which no package registry serves; see README.
package com.github.mikephil.charting.data;

/**
 * One value of a data set, at the index of its x label.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
