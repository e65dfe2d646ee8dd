/*
 * Holds one integer sample-type code, which is 0 until set, and prints it in toString.
 */
package com.velvivan.at.myapplication.Base;

public class SampleTypeDTO {

    private int sampleType;//样本类型

    public int getSampleType() {
        return sampleType;
    }

    public void setSampleType(int sampleType) {
        this.sampleType = sampleType;
    }

    @Override
    public String toString() {
        return "SampleTypeDTO{" +
                "sampleType=" + sampleType +
                '}';
    }
}
