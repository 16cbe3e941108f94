// Stand-in for ActiveAndroid's entry point: opens the SQLite database and creates a table per registered model.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static final Map<Class<? extends Model>, TableInfo> sTables = new HashMap<>();
    private static SQLiteOpenHelper sHelper;
    private static boolean sLoggingEnabled;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        final List<Class<? extends Model>> models = configuration.modelClasses;
        // The library takes the database name and version from the manifest and creates tables
        // once in onCreate. This stub always opens Application.db at version 1 and runs CREATE
        // TABLE IF NOT EXISTS on each open, so a model with added fields gets no new columns.
        sHelper = new SQLiteOpenHelper(configuration.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // the tables are made in onOpen, which also runs for a file made earlier
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                for (Class<? extends Model> model : models) {
                    TableInfo table = new TableInfo(model);
                    log(table.createSql());
                    db.execSQL(table.createSql());
                    sTables.put(model, table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sHelper.getWritableDatabase();
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void execSQL(String sql) {
        log(sql);
        getDatabase().execSQL(sql);
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static synchronized TableInfo table(Class<? extends Model> type) {
        SQLiteDatabase db = getDatabase();
        TableInfo table = sTables.get(type);
        if (table == null) {
            // a model that was not registered gets its table on first use
            table = new TableInfo(type);
            log(table.createSql());
            db.execSQL(table.createSql());
            sTables.put(type, table);
        }
        return table;
    }

    static void log(String sql) {
        if (sLoggingEnabled) {
            Log.v("ActiveAndroid", sql);
        }
    }
}
