/*
 * Holds one CSV row of 18 String columns, each with a plain getter and setter. Because the header
 * row reuses the same fields, one instance can hold either column titles or one row of values. No
 * value is converted, escaped or checked here, so any quoting of commas or quotes is left to
 * whatever writes the row.
 */
package com.velvivan.at.myapplication.Base;

/**
 * One row of the USB CSV export (the header row uses the same fields).
 */
public class OutCsvDTO {
    /**
     * Every column starts null and stays null unless its setter is called.
     */
    private String number;
    private String sampleId;
    private String name;
    private String sex;
    private String age;
    /**
     * This is text, so the caller formats the time before setting it.
     */
    private String testTime;
    private String operator;
    private String projectName;
    private String subItem;
    private String testResult;
    private String range;
    private String c;
    private String t;
    private String t2;
    private String t3;
    private String t4;
    private String pos;
    private String data;

    /**
     * A getter returns null for any column never set, which the code that writes the row must
     * handle.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSubItem() {
        return subItem;
    }

    public void setSubItem(String subItem) {
        this.subItem = subItem;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public String getT3() {
        return t3;
    }

    public void setT3(String t3) {
        this.t3 = t3;
    }

    public String getT4() {
        return t4;
    }

    public void setT4(String t4) {
        this.t4 = t4;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
