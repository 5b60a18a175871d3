/*
 * Gives the app a read-only handle on a prebuilt SQLite file. Callers ask checkDatabase whether
 * the file is in place, call createDatabase to copy it from the assets when it is not, then call
 * openDatabase; close releases that handle. Because the file is opened by path, openDatabase
 * bypasses SQLiteOpenHelper's version check and its onCreate and onUpgrade.
 */
package com.norvitra.checkcosmetics;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the brand database, which ships ready-made in the assets and is copied over the app's
 * database file by createDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final int DB_VERSION = 1;
    private static final String DB_NAME = "brands.db";
    private final Context mContext;
    private SQLiteDatabase mDatabase;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public boolean checkDatabase() {
        return mContext.getDatabasePath(DB_NAME).exists();
    }

    public void createDatabase() throws IOException {
        File file = mContext.getDatabasePath(DB_NAME);
        // On a fresh install the databases folder may not exist yet, and FileOutputStream would
        // fail without it; the result of mkdirs is ignored because the folder may already be
        // there.
        file.getParentFile().mkdirs();
        try (InputStream in = mContext.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the asset, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public void openDatabase() throws SQLException {
        // Throws SQLException when the file is missing, so createDatabase has to run first on a
        // fresh install.
        mDatabase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        // mDatabase is still null if openDatabase was never called.
        if (mDatabase != null) {
            mDatabase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
