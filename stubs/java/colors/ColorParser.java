// Stand-in for MPAndroidChart's ColorTemplate.rgb (the app's name for it): a "#RRGGBB" colour
// as an opaque colour int.
package colors;

import android.graphics.Color;

public final class ColorParser {
    private ColorParser() {
    }

    public static int parse(String hex) {
        return Color.parseColor(hex) | 0xFF000000;
    }
}
