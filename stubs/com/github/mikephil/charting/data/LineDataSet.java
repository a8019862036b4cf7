// Stand-in for the chart library (com.github.mikephil.charting), which no package registry serves; see README.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private int[] colors = {0xFF000000};

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    @Override
    public int getColor() {
        return colors[0];
    }

    @Override
    public String getLabel() {
        return label;
    }
}
