/*
 * Holds one result line of a test: its name, result, unit, conclusion and reference range. Each is
 * a String with a getter and setter and no checks.
 */
package com.velvivan.at.myapplication.Base;

/**
 * One result of a test as sent on the db9 export port (serialised with fastjson).
 */
public class DB9ValueDTO {
    /**
     * Each field is null until its setter is called; no value is trimmed, parsed or checked here.
     */
    private String name;
    private String result;
    private String unit;
    private String conclusion;
    private String referenceRange;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getReferenceRange() {
        return referenceRange;
    }

    public void setReferenceRange(String referenceRange) {
        this.referenceRange = referenceRange;
    }
}
