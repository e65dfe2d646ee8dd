/*
 * Bundles the person, sample, operator and project details for one test, plus a second set of
 * old-prefixed fields that mirror the project, sample-type and test-way fields type for type.
 * Everything is plain get/set state: no method copies current values into the old fields or checks
 * them against each other, so callers must fill both sets. Sample type is held twice, as a list of
 * SampleTypeDTO and as a single string, and setting one leaves the other unchanged.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

public class TestDTO {

    private String name;//姓名
    private String sex;//性别
    /**
     * Age is held as text, so nothing here checks its range or format, and an empty or non-numeric
     * string is stored as given.
     */
    private String age;//年龄
    private String sampleId;//样本Id

    private String number;//流水号
    private String operator;//操作员

    /**
     * proNameNumber and oldProNameNumber are ints that read as 0 before any setter runs, unlike
     * the String and List fields, which read as null.
     */
    private int proNameNumber;//项目Id
    private String proName;//项目名称
    private List<SampleTypeDTO> sampleTypeList;//样本类型
    private String sampleType;//样本类型
    private String testWay;//检测方式

    //重新检测需要携带数据
    private int oldProNameNumber;
    /**
     * oldProName, oldSampleTypeList, oldSampleType and oldTestWay have the same types as proName,
     * sampleTypeList, sampleType and testWay, so values can be moved across without conversion.
     */
    private String oldProName;
    private List<SampleTypeDTO> oldSampleTypeList;
    private String oldSampleType;
    private String oldTestWay;

    @Override
    public String toString() {
        // Lists every field, quoting the String ones and printing each list through its elements'
        // toString; with a standard list holding one SampleTypeDTO of code 3, sampleTypeList
        // prints as [SampleTypeDTO{sampleType=3}].
        return "TestDTO{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", sampleId='" + sampleId + '\'' +
                ", number='" + number + '\'' +
                ", operator='" + operator + '\'' +
                ", proNameNumber=" + proNameNumber +
                ", proName='" + proName + '\'' +
                ", sampleTypeList=" + sampleTypeList +
                ", sampleType='" + sampleType + '\'' +
                ", testWay='" + testWay + '\'' +
                ", oldProNameNumber=" + oldProNameNumber +
                ", oldProName='" + oldProName + '\'' +
                ", oldSampleTypeList=" + oldSampleTypeList +
                ", oldSampleType='" + oldSampleType + '\'' +
                ", oldTestWay='" + oldTestWay + '\'' +
                '}';
    }

    public int getOldProNameNumber() {
        return oldProNameNumber;
    }

    public void setOldProNameNumber(int oldProNameNumber) {
        this.oldProNameNumber = oldProNameNumber;
    }

    public String getOldProName() {
        return oldProName;
    }

    public void setOldProName(String oldProName) {
        this.oldProName = oldProName;
    }

    /**
     * Returns the stored list reference itself, so adding or removing entries through it changes
     * this object's state.
     */
    public List<SampleTypeDTO> getOldSampleTypeList() {
        return oldSampleTypeList;
    }

    public void setOldSampleTypeList(List<SampleTypeDTO> oldSampleTypeList) {
        this.oldSampleTypeList = oldSampleTypeList;
    }

    public String getOldSampleType() {
        return oldSampleType;
    }

    public void setOldSampleType(String oldSampleType) {
        this.oldSampleType = oldSampleType;
    }

    public String getOldTestWay() {
        return oldTestWay;
    }

    public void setOldTestWay(String oldTestWay) {
        this.oldTestWay = oldTestWay;
    }

    public int getProNameNumber() {
        return proNameNumber;
    }

    public void setProNameNumber(int proNameNumber) {
        this.proNameNumber = proNameNumber;
    }

    public List<SampleTypeDTO> getSampleTypeList() {
        return sampleTypeList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits by the caller show up
     * here too.
     */
    public void setSampleTypeList(List<SampleTypeDTO> sampleTypeList) {
        this.sampleTypeList = sampleTypeList;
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

    public String getSampleId() {
        return sampleId;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getSampleType() {
        return sampleType;
    }

    public String getTestWay() {
        return testWay;
    }

    public void setTestWay(String testWay) {
        this.testWay = testWay;
    }
}
