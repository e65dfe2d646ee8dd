/*
 * Holds one sample's calculation settings: a piecewise list of test-value and concentration
 * points, a mode, four parameters A to D, a k value, a ValidIntervalBO and four concentration
 * values, plus name, unit and decimal-number fields. It is a plain mutable bean: every setter
 * stores its argument unchanged, and nothing here checks that the values are consistent with each
 * other. Which fields matter for a given mode depends on the code that reads them.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

public class SampleDTO {
    private int callDataCount;
    private double  doubleTValue;
    /**
     * Stored by reference and null until set; toString prints null in that case.
     */
    private List<PiecewiseLineDTO> piecewiseLineList;
    /**
     * A plain int with no range check, so any value can be stored.
     */
    private int mode;
    private String proName;
    private String unit;
    private int decimalNumber;
    /**
     * Numeric fields default to 0 or 0.0, so an unset parameter cannot be told apart from one set
     * to zero.
     */
    private double paramA;
    private double paramB;
    private double paramC;
    private double paramD;

    /**
     * Defaults to null; toString relies on ValidIntervalBO's own toString for its text.
     */
    private ValidIntervalBO validInterval;
    private double  k;
    /**
     * The four concentration fields mix types: One and Four are Strings, while Two and Three are
     * doubles, so they are read and written differently.
     */
    private String  concentrationOne;
    private double  concentrationTwo;
    private double concentrationThree;
    private String concentrationFour;

    @Override
    public String toString() {
        // The numeric fields k, concentrationTwo, concentrationThree and doubleTValue are also
        // wrapped in single quotes, e.g. k=1.5 prints as k='1.5'. doubleTValue comes last even
        // though it is declared second.
        return "SampleDTO{" +
                "callDataCount=" + callDataCount +
                ", piecewiseLineList=" + piecewiseLineList +
                ", mode=" + mode +
                ", proName='" + proName + '\'' +
                ", unit='" + unit + '\'' +
                ", decimalNumber=" + decimalNumber +
                ", paramA=" + paramA +
                ", paramB=" + paramB +
                ", paramC=" + paramC +
                ", paramD=" + paramD +
                ", validInterval=" + validInterval +
                ", k='" + k + '\'' +
                ", concentrationOne='" + concentrationOne + '\'' +
                ", concentrationTwo='" + concentrationTwo + '\'' +
                ", concentrationThree='" + concentrationThree + '\'' +
                ", concentrationFour='" + concentrationFour + '\'' +
                ", doubleTValue='" + doubleTValue + '\'' +
                '}';
    }

    public int getCallDataCount() {
        return callDataCount;
    }

    public void setCallDataCount(int callDataCount) {
        this.callDataCount = callDataCount;
    }

    public List<PiecewiseLineDTO> getPiecewiseLineList() {
        return piecewiseLineList;
    }

    public void setPiecewiseLineList(List<PiecewiseLineDTO> piecewiseLineList) {
        this.piecewiseLineList = piecewiseLineList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getDecimalNumber() {
        return decimalNumber;
    }

    public void setDecimalNumber(int decimalNumber) {
        this.decimalNumber = decimalNumber;
    }

    public double getParamA() {
        return paramA;
    }

    public void setParamA(double paramA) {
        this.paramA = paramA;
    }

    public double getParamB() {
        return paramB;
    }

    public void setParamB(double paramB) {
        this.paramB = paramB;
    }

    public double getParamC() {
        return paramC;
    }

    public void setParamC(double paramC) {
        this.paramC = paramC;
    }

    public double getParamD() {
        return paramD;
    }

    public void setParamD(double paramD) {
        this.paramD = paramD;
    }

    public ValidIntervalBO getValidInterval() {
        return validInterval;
    }

    public void setValidInterval(ValidIntervalBO validInterval) {
        this.validInterval = validInterval;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public String getConcentrationOne() {
        return concentrationOne;
    }

    public void setConcentrationOne(String concentrationOne) {
        this.concentrationOne = concentrationOne;
    }

    public double getConcentrationTwo() {
        return concentrationTwo;
    }

    public void setConcentrationTwo(double concentrationTwo) {
        this.concentrationTwo = concentrationTwo;
    }

    public double getConcentrationThree() {
        return concentrationThree;
    }

    public void setConcentrationThree(double concentrationThree) {
        this.concentrationThree = concentrationThree;
    }

    public String getConcentrationFour() {
        return concentrationFour;
    }

    public void setConcentrationFour(String concentrationFour) {
        this.concentrationFour = concentrationFour;
    }

    public double getDoubleTValue() {
        return doubleTValue;
    }

    public void setDoubleTValue(double doubleTValue) {
        this.doubleTValue = doubleTValue;
    }
}
