// Stand-in for ActiveAndroid's From clause: builds the SQL and runs it with the values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Object mQueryBase;
    private final Class<? extends Model> mType;
    private String mAlias;
    private final List<Join> mJoins = new ArrayList<>();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, Object queryBase) {
        mType = type;
        mQueryBase = queryBase;
    }

    static String tableName(Class<? extends Model> type) {
        return TableInfo.tableName(type);
    }

    public From as(String alias) {
        mAlias = alias;
        return this;
    }

    /**
     * The library's From also offers limit, offset, groupBy, having and left and outer joins; this
     * stub has none of them.
     */
    public Join innerJoin(Class<? extends Model> table) {
        Join join = new Join(this, table);
        mJoins.add(join);
        return join;
    }

    public From where(String where, Object... args) {
        return mWhere.length() == 0 ? append("", where, args) : and(where, args);
    }

    public From and(String where, Object... args) {
        return append(" AND ", where, args);
    }

    public From or(String where, Object... args) {
        return append(" OR ", where, args);
    }

    private From append(String operator, String where, Object[] args) {
        mWhere.append(operator).append(where);
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public String toSql() {
        String table = tableName(mType);
        // a join without a column list reads the rows of the table the models are made from
        String allColumns = mJoins.isEmpty() ? "*" : (mAlias != null ? mAlias : table) + ".*";
        StringBuilder sql = new StringBuilder(mQueryBase instanceof Select ? ((Select) mQueryBase).toSql(allColumns) : "DELETE ");
        sql.append("FROM ").append(table).append(' ');
        if (mAlias != null) {
            sql.append("AS ").append(mAlias).append(' ');
        }
        for (Join join : mJoins) {
            sql.append(join.toSql());
        }
        if (mWhere.length() > 0) {
            sql.append("WHERE ").append(mWhere).append(' ');
        }
        if (mOrderBy != null) {
            sql.append("ORDER BY ").append(mOrderBy).append(' ');
        }
        return sql.toString().trim();
    }

    private String[] stringArgs() {
        String[] args = new String[mArgs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(TableInfo.toSqlValue(mArgs.get(i)));
        }
        return args;
    }

    static void execSQL(String sql, List<Object> args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = TableInfo.toSqlValue(args.get(i));
        }
        ActiveAndroid.getDatabase().execSQL(sql, values);
    }

    public <T extends Model> List<T> execute() {
        if (mQueryBase instanceof Delete) {
            execSQL(toSql(), mArgs);
            return null;
        }
        return TableInfo.query(mType, toSql(), stringArgs());
    }

    public <T extends Model> T executeSingle() {
        if (mQueryBase instanceof Delete) {
            execSQL(toSql(), mArgs);
            return null;
        }
        List<T> result = TableInfo.query(mType, toSql() + " LIMIT 1", stringArgs());
        return result.isEmpty() ? null : result.get(0);
    }

    public int count() {
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM (" + toSql() + ")", stringArgs());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

}
