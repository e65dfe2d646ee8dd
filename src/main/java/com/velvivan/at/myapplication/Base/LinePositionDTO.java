/*
 * Wraps a single int line position, which defaults to 0, with a toString that prints it.
 */
package com.velvivan.at.myapplication.Base;

public class LinePositionDTO {
    private int linePos;

    public int getLinePos() {
        return linePos;
    }

    public void setLinePos(int linePos) {
        this.linePos = linePos;
    }

    @Override
    public String toString() {
        return "LinePositionDTO{" +
                "linePos=" + linePos +
                '}';
    }
}
