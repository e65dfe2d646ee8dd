/*
 * Mirrors most of CodeDTO's fields and adds a uuid, but keeps the line position, sample type and
 * result lists as Strings instead of typed lists. Moving data between the two classes therefore
 * means turning each list into a String and back. It has no doubleT, fullProName or gain fields,
 * so those CodeDTO values have no place here. It does not override toString, so printing it shows
 * Object's default form.
 */
package com.velvivan.at.myapplication.Base;

public class OutCodeDTO {
    /**
     * Not generated or checked here; it stays null until setUuid is called.
     */
    private String uuid;
    private int fitModel;
    private String ItemNumber;
    private String batchCode;
    private int incubationTime;
    private String expiryDate;
    private int minValidValue;
    private int scanLineCount;
    /**
     * String form of a line position list; this class does not parse or validate its contents.
     */
    private String linePosList;
    private int sampleCount;
    private String sampleTypeList;
    /**
     * Independent of resultList; nothing here keeps the count in step with the string's contents.
     */
    private int resultCount;
    private String resultList;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getFitModel() {
        return fitModel;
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

    public String getLinePosList() {
        return linePosList;
    }

    public void setLinePosList(String linePosList) {
        this.linePosList = linePosList;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public String getSampleTypeList() {
        return sampleTypeList;
    }

    public void setSampleTypeList(String sampleTypeList) {
        this.sampleTypeList = sampleTypeList;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public String getResultList() {
        return resultList;
    }

    public void setResultList(String resultList) {
        this.resultList = resultList;
    }

}
