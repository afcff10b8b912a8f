/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry here serves: one SQLite
 * database for the app's models, opened on android.database.sqlite.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "activeandroid.db";

    private static volatile SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = ConcurrentHashMap.newKeySet();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context, boolean loggingEnabled) {
        dispose();
        database = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
        createdTables.clear();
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

    /**
     * The open database, with the model's table made on its first use. No lock is held while SQL
     * runs: the fetch services write from several threads, each in its own transaction.
     */
    public static SQLiteDatabase getDatabase(Class<? extends Model> type) {
        SQLiteDatabase db = getDatabase();
        if (!createdTables.contains(type)) {
            TableInfo.get(type).create(db);
            createdTables.add(type);
        }
        return db;
    }

    private static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = database;
        if (db == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return db;
    }
}
