/*
 * Pairs one test value with one concentration, both doubles that default to 0.0.
 */
package com.velvivan.at.myapplication.Base;

public class PiecewiseLineDTO {
    private double testValue;
    private double Concentration;

    public double getTestValue() {
        return testValue;
    }

    public void setTestValue(double testValue) {
        this.testValue = testValue;
    }

    public double getConcentration() {
        return Concentration;
    }

    public void setConcentration(double concentration) {
        // The field name is capitalized, so the setter assigns it without this; the accessors are
        // still named getConcentration and setConcentration.
        Concentration = concentration;
    }

    @Override
    public String toString() {
        return "PiecewiseLineDTO{" +
                "testValue=" + testValue +
                ", Concentration=" + Concentration +
                '}';
    }
}
