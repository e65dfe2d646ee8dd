/*
 * Holds one stored record: a uuid, a time and a state. All are Strings kept as given, with a
 * getter and setter each and no checks.
 */
package com.velvivan.at.myapplication;

/**
 * One row of recordTable.
 */
public class RecordItem {
    private String uuid;
    private String time;
    private String state;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
