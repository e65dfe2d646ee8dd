// Stand-in for com.github.mikephil.charting (MPAndroidChart, not served on Maven Central): only what
// ShowResultDialog calls.
package com.github.mikephil.charting.components;

/** The x axis; the stand-in draws none. */
public class XAxis {
    public enum XAxisPosition { BOTTOM }

    private int textColor;
    private float textSize;
    private boolean drawAxisLine;
    private boolean drawGridLines;
    private boolean drawLabels;
    private XAxisPosition position;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
