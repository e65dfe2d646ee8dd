package com.velvivan.at.myapplication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteColumnChecker {
    public static boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                // The "name" column of table_info holds each column's name. An unknown table
                // returns no rows, which gives false.
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    if (columnName.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        } finally {
            // The finally block closes the cursor on the early true return as well.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static void addColumnIfNotExists(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        if (!isColumnExists(db, tableName, columnName)) {
            // columnType is appended as written, so it can carry extra clauses after the type.
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
            db.execSQL(sql);
        }
    }
}
