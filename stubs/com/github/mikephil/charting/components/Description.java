// Stand-in for com.github.mikephil.charting (MPAndroidChart, not served on Maven Central): only what
// ShowResultDialog calls.
package com.github.mikephil.charting.components;

/** The chart's description text; the stand-in draws none. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
