// Stand-in for ActiveAndroid's Select query builder.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private final String[] mColumns;
    private boolean mDistinct;

    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql(String allColumns) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mDistinct) {
            sql.append("DISTINCT ");
        }
        sql.append(mColumns == null || mColumns.length == 0 ? allColumns : android.text.TextUtils.join(", ", mColumns));
        return sql.append(' ').toString();
    }
}
