// Stand-in for the chart library (com.github.mikephil.charting), which no package registry serves; see README.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * A line's values, its colour and its label.
 */
public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    String getLabel();
}
