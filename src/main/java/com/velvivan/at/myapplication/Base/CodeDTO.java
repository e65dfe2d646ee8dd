/*
 * Mutable holder for one project's code data: scalar settings plus three nested lists of line
 * positions, sample types and results, each paired with its own count field. Counts and lists are
 * set independently, so nothing here keeps resultCount equal to the size of resultList, and
 * callers must set both. The list setters store the reference they are given, so later changes to
 * that list show through the getters.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

/**
 * 项目的DTO
 */

/**
 * Project DTO (Data Transfer Object)
 */
public class CodeDTO {
    private int fitModel;
    /**
     * The field name is capitalized, so its setter assigns it without this, since the parameter
     * name differs only in case.
     */
    private String ItemNumber;
    private String batchCode;
    private int incubationTime;
    private String expiryDate;
    private int minValidValue;
    private int scanLineCount;
    /**
     * Null until setLinePosList is called; toString then prints it as null.
     */
    private List<LinePositionDTO> linePosList;
    private int sampleCount;
    private List<SampleTypeDTO> sampleTypeList;
    private int resultCount;
    /**
     * doubleT is a String here, while SampleDTO keeps a double doubleTValue; this code does not
     * link the two.
     */
    private String doubleT;
    private String fullProName;
    private List<ResultDTO> resultList;
    /**
     * Defaults to 100 rather than 0, so an object whose gain is never set still reports 100 from
     * getGain and toString.
     */
    private int gain=100;

    public int getFitModel() {
        return fitModel;
    }
    public String getDoubleT() {
        return doubleT;
    }

    public void setDoubleT(String doubleT) {
        this.doubleT = doubleT;
    }

    public String getFullProName() {
        return fullProName;
    }

    public void setFullProName(String fullProName) {
        this.fullProName = fullProName;
    }
    public void setFitModel(int fitModel) {
        this.fitModel = fitModel;
    }

    public String getItemNumber() {
        return ItemNumber;
    }

    public void setItemNumber(String itemNumber) {
        ItemNumber = itemNumber;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public int getIncubationTime() {
        return incubationTime;
    }

    public void setIncubationTime(int incubationTime) {
        this.incubationTime = incubationTime;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getMinValidValue() {
        return minValidValue;
    }

    public void setMinValidValue(int minValidValue) {
        this.minValidValue = minValidValue;
    }

    public int getScanLineCount() {
        return scanLineCount;
    }

    public void setScanLineCount(int scanLineCount) {
        this.scanLineCount = scanLineCount;
    }

    public List<LinePositionDTO> getLinePosList() {
        return linePosList;
    }

    public void setLinePosList(List<LinePositionDTO> linePosList) {
        this.linePosList = linePosList;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public List<SampleTypeDTO> getSampleTypeList() {
        return sampleTypeList;
    }

    public void setSampleTypeList(List<SampleTypeDTO> sampleTypeList) {
        this.sampleTypeList = sampleTypeList;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public List<ResultDTO> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultDTO> resultList) {
        this.resultList = resultList;
    }

    @Override
    public String toString() {
        // Prints every field, including gain; string fields are wrapped in single quotes, and
        // nested lists print through their elements' own toString.
        return "CodeDTO{" +
                "fitModel=" + fitModel +
                ", ItemNumber='" + ItemNumber + '\'' +
                ", batchCode='" + batchCode + '\'' +
                ", incubationTime=" + incubationTime +
                ", expiryDate='" + expiryDate + '\'' +
                ", minValidValue=" + minValidValue +
                ", scanLineCount=" + scanLineCount +
                ", linePosList=" + linePosList +
                ", sampleCount=" + sampleCount +
                ", sampleTypeList=" + sampleTypeList +
                ", resultCount=" + resultCount +
                ", doubleT='" + doubleT + '\'' +
                ", fullProName='" + fullProName + '\'' +
                ", resultList=" + resultList +
                ", gain=" + gain +
                '}';
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
