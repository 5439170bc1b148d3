// A small stand-in for the outside library MaterialShowcaseView (uk.co.deanwild), written for this
// app: the settings of a showcase sequence.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    /** Milliseconds before each item of the sequence is shown. */
    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
