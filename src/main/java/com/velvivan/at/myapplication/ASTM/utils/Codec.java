/*
 * Encodes Record objects into ASTM record strings by reflection. For each record, encode walks the
 * class chain from the subclass up to Record and fills one list slot per FieldOrder-annotated
 * field. It then joins the slots, and format turns each value into text. A terminator record is
 * appended after the input records, so an empty list still yields one string.
 */
package com.velvivan.at.myapplication.ASTM.utils;

import com.velvivan.at.myapplication.ASTM.entity.Record;
import com.velvivan.at.myapplication.ASTM.entity.types.OrderActionCode;
import com.velvivan.at.myapplication.ASTM.entity.types.OrderReportType;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Turns records into ASTM record strings, without framing.
 */
public class Codec {

    /**
     * Returns one string per record (its FieldOrder fields at their positions, joined by the
     * field delimiter, "|" when null), then the terminator record with sequence number seq. List
     * fields are joined by the repeat delimiter, "\" when null; null fields stay empty.
     */
    public ArrayList<String> encode(List<Record> records, String fieldDelimiter, String repeatDelimiter, int seq) {
        String fd = fieldDelimiter == null ? "|" : fieldDelimiter;
        String rd = repeatDelimiter == null ? "\\" : repeatDelimiter;
        ArrayList<String> result = new ArrayList<>();
        for (Record record : records) {
            List<String> fields = new ArrayList<>();
            // Climbing the superclasses brings in Record's type field at position 1. Declaration
            // order does not matter, because each value goes to its own slot.
            for (Class<?> c = record.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ClassFieldOrder.FieldOrder order = field.getAnnotation(ClassFieldOrder.FieldOrder.class);
                    if (order == null) {
                        continue;
                    }
                    // Pads with empty strings up to the annotated position, so gaps become empty
                    // fields. For Header, positions 1, 2, 5 and 14 give 14 slots, with 3 to 4 and
                    // 6 to 13 left empty.
                    while (fields.size() < order.value()) {
                        fields.add("");
                    }
                    // The fields are private, so access must be enabled before get.
                    field.setAccessible(true);
                    try {
                        // The slot index is the position minus one. If two fields share a number,
                        // the one visited later overwrites the earlier.
                        fields.set(order.value() - 1, format(field.get(record), rd));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            result.add(StringUtils.join(fields, fd));
        }
        // With fd "|" and seq 1 this gives L|1|N.
        result.add("L" + fd + seq + fd + "N");
        return result;
    }

    private String format(Object value, String repeatDelimiter) {
        if (value == null) {
            return "";
        } else if (value instanceof Date) {
            // The pattern gives 14 digits from year to second, in the JVM default time zone.
            return new SimpleDateFormat("yyyyMMddHHmmss").format((Date) value);
        } else if (value instanceof OrderActionCode) {
            return ((OrderActionCode) value).getValue();
        } else if (value instanceof OrderReportType) {
            return ((OrderReportType) value).getValue();
        } else if (value instanceof List) {
            List<String> parts = new ArrayList<>();
            // Each element goes through String.valueOf, so a null element becomes the text null,
            // not an empty part.
            for (Object o : (List<?>) value) {
                parts.add(String.valueOf(o));
            }
            return StringUtils.join(parts, repeatDelimiter);
        }
        // Strings, ints and other types fall back to String.valueOf; an int field such as seq
        // gives its decimal digits.
        return String.valueOf(value);
    }
}
