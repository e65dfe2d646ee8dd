package com.velvivan.at.myapplication.Base;

/**
 * Valid interval of a result: below minValue it reads "<min", above maxValue ">max".
 */
public class ValidIntervalBO {
    private double minValue;
    private double maxValue;

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
}
