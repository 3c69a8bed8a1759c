/*
 * Carries stitching progress, whether to show it, and a tip text; toString prints the three fields
 * under m-prefixed labels.
 */
package com.tordezo.apublic.event;

public class StitchEvent {
    @Override
    public String toString() {
        return "StitchEvent{" +
                "mStitching=" + stitching +
                ", mShow=" + show +
                ", mTip='" + tip + '\'' +
                '}';
    }

    public boolean stitching;
    public boolean show;
    public String tip;

    public StitchEvent(boolean stitching, boolean show, String tip) {
        this.stitching = stitching;
        this.show = show;
        this.tip = tip;
    }
}
