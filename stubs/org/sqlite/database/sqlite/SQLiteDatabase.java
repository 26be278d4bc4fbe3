/*
 * Stand-in for sqlite.org's Android bindings (org.sqlite.database.sqlite.SQLiteDatabase): the members the
 * messenger's storage calls, each handed on to the platform's android.database.sqlite.SQLiteDatabase.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

import java.io.File;

/**
 * Each call runs on the device's platform SQLite, whereas the sqlite.org bindings run their own
 * bundled SQLite build, so the SQL features here follow the device.
 */
public final class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (creating if needed) the database file; a null file gives an in-memory database. */
    public static SQLiteDatabase openOrCreateDatabase(File file) {
        return new SQLiteDatabase(file == null
                ? android.database.sqlite.SQLiteDatabase.create(null)
                : android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}
