// Stand-in for MPAndroidChart's ColorTemplate: rgb turns a "#RRGGBB" colour into an opaque
// colour int.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    public static int rgb(String hex) {
        return Color.parseColor(hex) | 0xFF000000;
    }
}
