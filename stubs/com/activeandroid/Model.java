// Stand-in for ActiveAndroid's Model: a row of the model's table, keyed by the table's id column.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

public abstract class Model {
    Long mId;

    /**
     * Each load builds a new object here; the library returns its cached instance for an id it has
     * already loaded.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo table = ActiveAndroid.table(type);
        return new Select().from(type).where(TableInfo.quote(table.idName) + " = ?", id).executeSingle();
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo table = ActiveAndroid.table(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            long id = db.insert(TableInfo.quote(table.name), null, table.values(this));
            mId = id == -1 ? null : id;
        } else {
            db.update(TableInfo.quote(table.name), table.values(this), TableInfo.quote(table.idName) + " = ?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        TableInfo table = ActiveAndroid.table(getClass());
        ActiveAndroid.getDatabase().delete(TableInfo.quote(table.name), TableInfo.quote(table.idName) + " = ?",
                new String[]{String.valueOf(mId)});
    }
}
