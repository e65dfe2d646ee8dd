/*
 * Holds one test record: identifiers (uuid, sample id, serial number), patient details, project
 * name, sample type, test time, operator and the list of DB9ValueDTO result lines. Each property
 * is a private field with a getter and setter that store and return the value as given.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

/**
 * One test as sent on the db9 export port (serialised with fastjson).
 */
public class Db9DataDTO {
    private String uuid;
    private String sampleId;
    private String name;
    private String sex;
    /**
     * Age and number are Strings, so any numeric formatting is the caller's job.
     */
    private String age;
    private String number;
    private String proName;
    private String sampleType;
    /**
     * The test time is text here, while HistoryItem stores it as a long, so copying between them
     * needs a conversion.
     */
    private String testTime;
    private List<DB9ValueDTO> testResult;
    private String operator;
    private String snNumber;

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

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public List<DB9ValueDTO> getTestResult() {
        return testResult;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in this object.
     */
    public void setTestResult(List<DB9ValueDTO> testResult) {
        this.testResult = testResult;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSnNumber() {
        return snNumber;
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }
}
