package com.velvivan.at.myapplication.Base;

/**
 * A result ordered by its number.
 */
public class SortResultDTO {
    private int number;

    public int getNumber() {
        return number;
    }
}
