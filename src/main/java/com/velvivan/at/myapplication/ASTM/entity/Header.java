/*
 * Defines the ASTM header record: Codec writes type H at field 1, the delimiter text \^& at field
 * 2, the sender at field 5 and the timestamp as 14 digits at field 14.
 */
package com.velvivan.at.myapplication.ASTM.entity;

import com.velvivan.at.myapplication.ASTM.utils.ClassFieldOrder.FieldOrder;

import java.util.Date;

/**
 * Message header record (H).
 */
public class Header extends Record {
    @FieldOrder(2)
    private String delimiter = "\\^&";
    @FieldOrder(5)
    private String sender;
    @FieldOrder(14)
    private Date timestamp;

    public Header() {
        super("H");
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
