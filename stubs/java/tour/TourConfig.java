// Stand-in for MaterialShowcaseView's ShowcaseConfig (the app's name for it): settings shared by
// the items of a TourSequence; only the delay before each item is used.
package tour;

public class TourConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
