/*
 * Wraps one list of SampleDTO entries; the field is package-private, so classes in this package
 * can reach it directly without the accessors.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

public class ResultDTO {
    List<SampleDTO> sampleList;

    public List<SampleDTO> getSampleList() {
        return sampleList;
    }

    public void setSampleList(List<SampleDTO> sampleList) {
        this.sampleList = sampleList;
    }

    @Override
    public String toString() {
        return "ResultDTO{" +
                "sampleList=" + sampleList +
                '}';
    }
}
