/*
 * Stores each translation as a row of one SQLite table and hands rows back to callers.
 * DatabaseHelper, a SQLiteOpenHelper, creates the table the first time the database file is
 * opened. open() must run before any other call, because createTranslation, fetchAllTranslations
 * and both deletes use the db field that only open() sets. After close(), call open() again before
 * further use.
 */
package com.solteto.translator.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * TranslatorDBAdapter keeps the history of translations in SQLite.
 */
public class TranslatorDBAdapter {

    private static final String DATABASE_NAME = "translator";
    private static final String DATABASE_TABLE = "translations";
    private static final int DATABASE_VERSION = 1;
    /**
     * The key column is named _id, the name Android's CursorAdapter requires. AUTOINCREMENT keeps
     * SQLite from handing out a used id again, even after deleteAll.
     */
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
        + " (_id integer primary key autoincrement, fromLang text, toLang text,"
        + " translationInput text, translationResult text, langData text, countryCode text);";

    private final DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not yet exist, so a change to DATABASE_CREATE
         * reaches existing files only through DATABASE_VERSION and onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    public TranslatorDBAdapter(Context ctx) {
        this.dbHelper = new DatabaseHelper(ctx);
    }

    public TranslatorDBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long createTranslation(String fromLang, String toLang, String translationInput,
            String translationResult, String langData, String countryCode) {
        ContentValues values = new ContentValues();
        values.put("fromLang", fromLang);
        values.put("toLang", toLang);
        values.put("translationInput", translationInput);
        values.put("translationResult", translationResult);
        values.put("langData", langData);
        values.put("countryCode", countryCode);
        // Returns the new row's _id, or -1 if the row could not be written. RulesTest keeps this
        // id to delete the row later.
        return db.insert(DATABASE_TABLE, null, values);
    }

    public Cursor fetchAllTranslations() {
        // No selection and no ordering are given. Columns come back in this order, so index 4 is
        // translationResult, which AppJobsTest reads by position. The caller closes the cursor.
        return db.query(DATABASE_TABLE, new String[] {"_id", "fromLang", "toLang",
            "translationInput", "translationResult", "langData", "countryCode"},
            null, null, null, null, null);
    }

    public boolean deleteTranslation(long rowId) {
        // Because _id is the primary key, at most one row goes, so true means that row existed.
        return db.delete(DATABASE_TABLE, "_id = ?", new String[] {String.valueOf(rowId)}) > 0;
    }

    public void deleteAll() {
        db.delete(DATABASE_TABLE, null, null);
    }
}
