// Stand-in for ActiveAndroid's SQLiteUtils.
package com.activeandroid.util;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] selectionArgs) {
        return TableInfo.query(type, sql, selectionArgs);
    }
}
