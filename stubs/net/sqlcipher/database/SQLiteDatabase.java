/*
 * Stand-in for SQLCipher for Android, whose native library cannot load on the JVM that hosts
 * Robolectric: it hands the work to Android's own SQLite and does NO encryption (the password is
 * ignored), so the bundled BG.db is a plain SQLite file. Only the members that the app calls.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Android's SQLite needs no native library of its own. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public String getPath() {
        return database.getPath();
    }

    public void close() {
        database.close();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
