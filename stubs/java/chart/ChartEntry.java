// Stand-in for MPAndroidChart's PieEntry (the app's name for it): one slice of a pie chart, a
// label and a value.
package chart;

public class ChartEntry {
    private final String label;
    private final float value;

    public ChartEntry(String label, int value) {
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
