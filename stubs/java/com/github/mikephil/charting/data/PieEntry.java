// Stand-in for MPAndroidChart's PieEntry: one slice of a pie chart, a value and a label.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final String label;
    private final float value;

    public PieEntry(float value, String label) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
