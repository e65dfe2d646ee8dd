// Stand-in for com.github.mikephil.charting (MPAndroidChart, not served on Maven Central): only what
// ShowResultDialog calls.
package com.github.mikephil.charting.components;

/** The chart legend; the stand-in draws none. */
public class Legend {
    public enum LegendForm { LINE }

    private LegendForm form;
    private float textSize;
    private float formSize;
    private int textColor;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
