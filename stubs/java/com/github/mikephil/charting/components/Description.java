// Stand-in for MPAndroidChart's Description: the chart's description text. The app sets no
// description text, so the stand-in chart has none to draw and these settings change nothing.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }
}
