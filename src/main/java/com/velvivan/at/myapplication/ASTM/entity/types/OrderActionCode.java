package com.velvivan.at.myapplication.ASTM.entity.types;

/**
 * Order action code (order record field 12); each constant carries its one-letter code.
 */
public enum OrderActionCode {
    ADD_ORDER("A");
    private String value;

    OrderActionCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
