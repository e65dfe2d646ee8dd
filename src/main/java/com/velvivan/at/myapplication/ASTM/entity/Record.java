package com.velvivan.at.myapplication.ASTM.entity;

import com.velvivan.at.myapplication.ASTM.utils.ClassFieldOrder.FieldOrder;

/**
 * One ASTM record. Field 1 is the record type letter; subclasses number their fields with
 * FieldOrder by their position in the record.
 */
public abstract class Record {
    @FieldOrder(1)
    private String type;

    protected Record(String type) {
        this.type = type;
    }
}
