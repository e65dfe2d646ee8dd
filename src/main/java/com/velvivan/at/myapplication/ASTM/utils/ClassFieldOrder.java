package com.velvivan.at.myapplication.ASTM.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Класс для проставления порядка следования полей в классе в соответствии с указанной последовательностью
 */
public class ClassFieldOrder {

    /**
     * RUNTIME retention is needed so the order can be read by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FieldOrder {
        int value();
    }

}
