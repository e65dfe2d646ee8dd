/*
 * Holds one measured result: a name, a double value, a unit, a ValidIntervalBO and several lists
 * of numbers and strings, all as plain settable state. Three setValue overloads take a double,
 * float or int and widen it into the one double field, so callers need no cast. toString leaves
 * out ctPointList and cTPosList, so those two never appear in logged output.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

public class ValueDTO {

    private String name; //名字
    private double value; //测试值
    private String largeOrSmall;//大小标识
    private String unit; //单位
    private ValidIntervalBO validIntervalBO;//有效区间
    private List<String> doubleList;//T值和c值

    private String arrow; //箭头
    private List<Double> cTList;//发生数据点的值
    private List<Double> ctPointList; //小数点位数
    private List<Integer> cTPosList;//发生变化的索引

    @Override
    public String toString() {
        // value prints through double concatenation, so a value set with setValue(5) shows as
        // value=5.0.
        return "ValueDTO{" +
                "name='" + name + '\'' +
                ", value=" + value +
                ", largeOrSmall='" + largeOrSmall + '\'' +
                ", unit='" + unit + '\'' +
                ", validIntervalBO=" + validIntervalBO +
                ", doubleList=" + doubleList +
                ", arrow='" + arrow + '\'' +
                ", cTList=" + cTList +
                '}';
    }

    /**
     * Returns the stored list itself or null if unset; the lowercase c after get is how callers
     * must spell this accessor and its setter.
     */
    public List<Integer> getcTPosList() {
        return cTPosList;
    }

    public void setcTPosList(List<Integer> cTPosList) {
        this.cTPosList = cTPosList;
    }

    public List<Double> getCtPointList() {
        return ctPointList;
    }

    public void setCtPointList(List<Double> ctPointList) {
        this.ctPointList = ctPointList;
    }

    public List<String> getDoubleList() {
        return doubleList;
    }

    public void setDoubleList(List<String> doubleList) {
        this.doubleList = doubleList;
    }

    public List<Double> getcTList() {
        return cTList;
    }

    public void setcTList(List<Double> cTList) {
        this.cTList = cTList;
    }

    public String getArrow() {
        return arrow;
    }

    public void setArrow(String arrow) {
        this.arrow = arrow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * A float widens to double exactly, but the float itself is already rounded, so setValue(0.1f)
     * reads back as about 0.10000000149 rather than 0.1.
     */
    public void setValue(float value){
        this.value=value;
    }

    /**
     * An int widens to double without loss for every int value, so setValue(5) stores 5.0.
     */
    public void setValue(int value){
        this.value=value;
    }


    public String getLargeOrSmall() {
        return largeOrSmall;
    }

    public void setLargeOrSmall(String largeOrSmall) {
        this.largeOrSmall = largeOrSmall;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ValidIntervalBO getValidIntervalBO() {
        return validIntervalBO;
    }

    public void setValidIntervalBO(ValidIntervalBO validIntervalBO) {
        this.validIntervalBO = validIntervalBO;
    }
}
