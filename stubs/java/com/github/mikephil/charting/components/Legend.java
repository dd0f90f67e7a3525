// Stand-in for MPAndroidChart's Legend: whether the pie chart draws its legend (a colour square
// and the label of each slice).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
