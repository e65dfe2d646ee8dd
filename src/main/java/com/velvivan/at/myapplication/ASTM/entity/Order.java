/*
 * Defines the ASTM test order record O. Codec places each field by its FieldOrder number and
 * leaves any unset one as an empty position. The test list is joined by the repeat delimiter, and
 * the two enum fields become their getValue strings.
 */
package com.velvivan.at.myapplication.ASTM.entity;

import com.velvivan.at.myapplication.ASTM.entity.types.OrderActionCode;
import com.velvivan.at.myapplication.ASTM.entity.types.OrderReportType;
import com.velvivan.at.myapplication.ASTM.utils.ClassFieldOrder.FieldOrder;

import java.util.List;

/**
 * Test order record (O).
 */
public class Order extends Record {
    @FieldOrder(2)
    private int seq = 1;
    @FieldOrder(3)
    private String sample_id;
    @FieldOrder(5)
    private List<String> test;
    @FieldOrder(12)
    private OrderActionCode action_code;
    @FieldOrder(26)
    private OrderReportType report_type;

    public Order() {
        super("O");
    }

    public void setSample_id(String sample_id) {
        this.sample_id = sample_id;
    }

    public void setTest(List<String> test) {
        this.test = test;
    }

    public void setAction_code(OrderActionCode action_code) {
        this.action_code = action_code;
    }

    public void setReport_type(OrderReportType report_type) {
        this.report_type = report_type;
    }
}
