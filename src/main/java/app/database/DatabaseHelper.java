/*
 * Manages an encrypted SQLite database that ships pre-filled in the app's assets and is copied
 * into the app's databases folder. The constructor runs checkDatabase before any open. If the
 * version saved in preferences differs from DB_VERSION, it deletes the existing file, then copies
 * the asset whenever the file is missing. loadImages opens the database with a passphrase and
 * returns the image blobs of one of two tables. All methods share the static context set by the
 * constructor.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.prefs.PreferenceStore;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "BG.db";
    private static final int DB_VERSION = 3;
    private static final String DATABASE_PATH = "/databases/";

    /**
     * Static and replaced by each new instance, so getDatabasePath uses the context of the most
     * recent constructor call.
     */
    static Context context;


    public DatabaseHelper(Context c) {
        super(c, DB_NAME, null, DB_VERSION);
        context = c;
        checkDatabase();
    }

    private boolean doesDatabaseExist() {
        File dbFile = context.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }


    private static String getDatabasePath() {
        // Builds dataDir + "/databases/" + "BG.db", the file written by copyDatabaseFromAssets.
        return context.getApplicationInfo().dataDir + DATABASE_PATH + DB_NAME;
    }

    private void checkDatabase() {
        if (doesDatabaseExist()) {

            // Defaults to 1, so an existing file with no stored version counts as old (1 differs
            // from 3) and is replaced.
            int oldDBVersion = PreferenceStore.getInt(context, "DATABASE_VERSION", 1);

            if (DB_VERSION != oldDBVersion) {      //We have to update dbase so delete fisrt
                boolean deleteSuccessful = context.getDatabasePath(DB_NAME).delete();
                if (!deleteSuccessful)
                    Log.e("--", "Unable to update database");
            }
        }

        // Checked again after any deletion, so both a first install and a version change end with
        // a fresh copy.
        if (!doesDatabaseExist()) {
            copyDatabaseFromAssets();
        }
    }

    public void copyDatabaseFromAssets() {

        try (InputStream assetsDB = context.getAssets().open(DB_NAME)) {
            String dbPath = getDatabasePath();

            File f = new File(context.getApplicationInfo().dataDir + DATABASE_PATH);
            // FileOutputStream fails if the parent folder is absent, so the folder is created
            // first.
            if (!f.exists())
                f.mkdir();

            try (OutputStream dbOut = new FileOutputStream(dbPath)) {

                byte[] buffer = new byte[1024];
                int length;
                while ((length = assetsDB.read(buffer)) > 0) {
                    dbOut.write(buffer, 0, length);
                }

                // The version is recorded only after every byte has been written. A copy that
                // fails partway leaves the old stored version, so the next check retries.
                PreferenceStore.putInt(context, "DATABASE_VERSION", DB_VERSION);

                dbOut.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ArrayList<byte[]> loadImages(String passphrase, int flag) {

        // The passphrase is needed to open the encrypted file.
        SQLiteDatabase database = getReadableDatabase(passphrase);
        Cursor cursor = null;

        // 1 selects BG_Images and 2 selects BG_Preview.
        if (flag == 1) {
            cursor = database.rawQuery("SELECT * FROM BG_Images", null);
        } else if (flag == 2) {
            cursor = database.rawQuery("SELECT * FROM BG_Preview", null);
        }

        ArrayList<byte[]> imageList = new ArrayList<byte[]>();
        // move to first row
        if (cursor.moveToFirst()) {
            // Collects the "image" column of each row in cursor order. An empty table gives an
            // empty list.
            do {
                // read the image blob of this row
                byte[] imagedata = cursor.getBlob(cursor.getColumnIndex("image"));
                imageList.add(imagedata);

            }
            // move to next row
            while (cursor.moveToNext());
        }
        cursor.close();

        return imageList;
    }

    public void copyDatabaseIfMissing() {
        boolean dbexist = context.getDatabasePath(DB_NAME).exists();
        if (!dbexist) {
            try {
                copyDatabaseFromAssets();
                System.out.println("Copying success from Assets folder");
            } catch (Exception e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v("oldVersion", "onupgrade");
        Log.v("oldVersion", "" + oldVersion);
        Log.v("newVersion", "" + newVersion);
        // Replaces the whole file from the assets instead of migrating it in place, so any rows
        // written on the device are lost.
        if (newVersion > oldVersion) {
            boolean deleteSuccessful = context.deleteDatabase(DB_NAME);
            if (deleteSuccessful) {
                try {
                    copyDatabaseFromAssets();
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Left empty because the tables and rows come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }
}
