/*
 * Defines the SQLite schema for a database named "gir" at schema version 4. It holds a joins table
 * with one timestamp per row, and a purchases table with a purchase's token, product id, raw data
 * and a consumed flag. A fresh install gets both tables from onCreate. A database stored at a
 * version below 4 gets the purchases table added by onUpgrade, and its joins table is left as it
 * was.
 */
package org.telegram.membergir.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.telegram.membergir.api.AppUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 4 is what makes onUpgrade run for older databases; raising it without adding a
        // branch in onUpgrade leaves their schema unchanged.
        super(context, "gir", null, 4);
    }

    private void createPurchasesTable(SQLiteDatabase db) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        // IF NOT EXISTS lets this one statement serve both onCreate and onUpgrade, so running it
        // where the table already exists does nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS purchases (id INTEGER PRIMARY KEY, token TEXT, count INTEGER, p_id TEXT, data TEXT, consumed INTEGER, datetime INTEGER)");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }

        db.execSQL("CREATE TABLE joins (id INTEGER PRIMARY KEY, datetime INTEGER)");
        createPurchasesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        // Any stored version below 4 gets the purchases table; version 4 and above pass through
        // with no change.
        if (oldVersion < 4) {
            createPurchasesTable(db);
        }
    }
}
