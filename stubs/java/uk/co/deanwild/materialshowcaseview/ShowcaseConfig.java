// Stand-in for MaterialShowcaseView's ShowcaseConfig: settings shared by the items of a
// MaterialShowcaseSequence; only the delay before each item is used.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
