/*
 * Manages the local SQLite brand database through DatabaseHelper: it decides whether the file must
 * be rebuilt, rebuilds it and queries the data table. The version record lives in the private
 * shared preferences "db_version" under key "db_ver". createDatabase writes the current DB_VERSION
 * there and checkUpdate compares against it, so checkUpdate should be called before
 * createDatabase. getData and getInitData each open a readable database, run a SELECT and move the
 * cursor to its first row before returning it.
 */
package com.norvitra.checkcosmetics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DatabaseAdapter {
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private final Context mContext;
    private boolean check = false;

    public DatabaseAdapter(Context context) {
        this.mContext = context;
        mDatabaseHelper = new DatabaseHelper(mContext);
    }

    public boolean checkUpdate(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("db_version",Context.MODE_PRIVATE);
        int was = sharedPreferences.getInt("db_ver", 0);
        // On first run nothing is stored, so 0 is read and any nonzero DB_VERSION forces a
        // rebuild. For example, stored 0 and DB_VERSION 3 gives true. A missing file, meaning
        // checkDatabase() returns false, also gives true even when the versions match.
        if (DatabaseHelper.DB_VERSION != was || (!mDatabaseHelper.checkDatabase())){
            return true;
        }
        return false;
    }

    public DatabaseAdapter createDatabase() throws SQLException {
        try {
            mDatabaseHelper.createDatabase();
            // The version is recorded only after the helper returns without an exception, so after
            // a failed rebuild the old value remains and checkUpdate keeps returning true.
            mContext.getSharedPreferences("db_version", Context.MODE_PRIVATE).edit()
                    .putInt("db_ver", DatabaseHelper.DB_VERSION).apply();
        } catch (IOException e) {
            throw new Error("");
        }
        return this;
    }

    public DatabaseAdapter openDatabase() throws SQLException {
        try {
            mDatabaseHelper.openDatabase();
            mDatabaseHelper.close();
        } catch (SQLException e) {
            throw e;
        }
        return this;
    }

    public void close() {
        mDatabaseHelper.close();
    }
    /*
    getData click Brand TextView show cursor for brand list adapter
     */
    public Cursor getData() {
        mDatabase = mDatabaseHelper.getReadableDatabase();
        StringBuilder query = new StringBuilder();
        // Selects every column of every row with no ORDER BY, so list positions follow whatever
        // row order SQLite returns.
        query.append("SELECT * FROM ").append(DatabaseTable.DATA_TABLE);
        Cursor cursor = null;
        try{
            cursor = mDatabase.rawQuery(query.toString(), null);
            if (cursor != null) {
                // moveToFirst returns false on an empty table; the cursor is returned anyway,
                // holding no rows.
                cursor.moveToFirst();
            }
        } finally {
            mDatabase.close();
        }
        return cursor;
    }
    /*
    getInitData returns only the first row of the data table
     */
    public Cursor getInitData() {
        mDatabase = mDatabaseHelper.getReadableDatabase();
        StringBuilder query = new StringBuilder();
        // LIMIT 1 yields at most one row; an empty table yields an empty cursor.
        query.append("SELECT * FROM ").append(DatabaseTable.DATA_TABLE).append(" LIMIT 1");
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(query.toString(), null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } finally {
            mDatabase.close();
        }
        return cursor;
    }
}
