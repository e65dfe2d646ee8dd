/*
 * Holds one stored test row: identifiers, patient details, project name and its number, sample
 * type, a result summary string, the list of ValueDTO results, operator and test time. Each field
 * has a getter and setter that store and return values unchanged, with no checks.
 */
package com.velvivan.at.myapplication;

import com.velvivan.at.myapplication.Base.ValueDTO;

import java.util.List;

/**
 * One row of testTable.
 */
public class HistoryItem {
    private String uuid;
    private String sampleId;
    private String name;
    private String sex;
    private String age;
    private String number;
    private String proName;
    private String proNameNumber;
    private String sampleType;
    /**
     * Both this string and the testResult list carry result data, and nothing here keeps them in
     * step.
     */
    private String dataResult;
    /**
     * Null until set; setTestResult keeps the caller's list reference, so later changes to that
     * list are visible here.
     */
    private List<ValueDTO> testResult;
    private String operator;
    /**
     * This is a long that defaults to 0, unlike the String test time in Db9DataDTO.
     */
    private long testTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSampleId() {
        return sampleId;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProNameNumber() {
        return proNameNumber;
    }

    public void setProNameNumber(String proNameNumber) {
        this.proNameNumber = proNameNumber;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getDataResult() {
        return dataResult;
    }

    public void setDataResult(String dataResult) {
        this.dataResult = dataResult;
    }

    public List<ValueDTO> getTestResult() {
        return testResult;
    }

    public void setTestResult(List<ValueDTO> testResult) {
        this.testResult = testResult;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }
}
