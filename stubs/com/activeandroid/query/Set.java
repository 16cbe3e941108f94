// Stand-in for ActiveAndroid's Set clause of an Update.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final String mTable;
    private final String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();

    Set(String table, String set, Object[] args) {
        mTable = table;
        mSet = set;
        mArgs.addAll(Arrays.asList(args));
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public <T extends Model> void execute() {
        From.execSQL("UPDATE " + mTable + " SET " + mSet + (mWhere != null ? " WHERE " + mWhere : ""), mArgs);
    }
}
