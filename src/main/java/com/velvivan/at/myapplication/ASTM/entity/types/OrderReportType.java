/*
 * Maps each order report kind to the one-letter code that getValue returns.
 */
package com.velvivan.at.myapplication.ASTM.entity.types;

public enum  OrderReportType {
    ORDER_RECORD("O"), CORRECTION("C");
    private String value;

    OrderReportType( String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
