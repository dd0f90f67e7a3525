// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie chart with their colours, the
// gap between slices and the room kept around the pie. The label names the set; a pie chart
// doesn't draw it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
    }

    public void setSliceSpace(float spacePixels) {
        this.sliceSpace = spacePixels;
    }

    public void setSelectionShift(float shiftPixels) {
        this.selectionShift = shiftPixels;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    /** The colour of a slice; the colours repeat when there are more slices than colours. */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
