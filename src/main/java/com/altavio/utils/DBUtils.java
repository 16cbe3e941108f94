/*
 * Builds SQL in (...) fragments from collections and checks whether a table lacks a given column.
 */
package com.altavio.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DBUtils {
    public static String convertInWithStringArray(Collection<String> values) {
        String str = StringUtils.join(values.toArray(), ",");
        return String.format("in (%s)", str);
    }

    /**
     * Converts each integer with String.valueOf and reuses the string version, so both methods
     * produce the same format.
     */
    public static String convertInWithIntegerArray(Collection<Integer> values) {
        List<String> list = new ArrayList<>();
        for (Integer integer : values) {
            list.add(String.valueOf(integer));
        }
        return convertInWithStringArray(list);
    }

    /**
     * Reads the column names from a query on the whole table; an empty table still reports its
     * columns. Returns true only when names were read and none equals columnName exactly, case
     * included. Query errors are swallowed, and the cursor is closed in finally.
     */
    public static boolean isTableColumnNotExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        String[] columnNames = null;
        try {
            cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                columnNames = cursor.getColumnNames();
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        boolean result = false;
        // 无法读取列名时按列已存在处理
        if (null != columnNames && columnNames.length != 0) {
            for (String name : columnNames) {
                if (columnName.equals(name)) {
                    result = true;
                    break;
                }
            }
            return !result;
        }

        return result;
    }
}
