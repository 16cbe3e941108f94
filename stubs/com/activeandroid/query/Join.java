// Stand-in for ActiveAndroid's Join clause.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Join {
    private final From mFrom;
    private final String mTable;
    private String mAlias;
    private String mOn;

    Join(From from, Class<? extends Model> table) {
        mFrom = from;
        mTable = From.tableName(table);
    }

    public Join as(String alias) {
        mAlias = alias;
        return this;
    }

    public From on(String on) {
        mOn = on;
        return mFrom;
    }

    String toSql() {
        // ActiveAndroid's Join can also be LEFT, OUTER or CROSS, but this stub always writes INNER
        // JOIN.
        return "INNER JOIN " + mTable + (mAlias != null ? " AS " + mAlias : "") + (mOn != null ? " ON " + mOn : "") + " ";
    }
}
