/*
 * Defines the ASTM patient record P: the sequence number at field 2, the name at field 6 and the
 * sex at field 9, all placed by Codec.
 */
package com.velvivan.at.myapplication.ASTM.entity;

import com.velvivan.at.myapplication.ASTM.utils.ClassFieldOrder.FieldOrder;

/**
 * Patient information record (P).
 */
public class Patient extends Record {
    @FieldOrder(2)
    private int seq;
    @FieldOrder(6)
    private String name;
    @FieldOrder(9)
    private String sex;

    public Patient() {
        super("P");
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * The name field holds last name ^ first name.
     */
    public void setName(String lastName, String firstName) {
        // Example: setName("Smith", "Ann") stores Smith^Ann.
        this.name = lastName + "^" + firstName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
