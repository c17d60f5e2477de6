/*
 * Static helpers shared by the app's screens. They set up the encrypted SQLCipher database, open
 * store and share intents, list and create image files under external storage, check connectivity,
 * build and save a key string, and size the adaptive banner ad. generateAndStoreKey grows a string
 * from KeyHelper pieces and hands it to KeyHelper.storeKey. getAdSize is the only instance method,
 * so UiFileUtils.showExitDialog creates an AppHelper to call it.
 */
package com.tordarix.photobgchanger.util_;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.tordarix.photobgchanger.R;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AppHelper {
    /**
     * Loads the SQLCipher native libraries, deletes any existing Backgrounds.db and opens a fresh
     * encrypted database keyed by userPassword; the db parameter is never used and the opened
     * handle is closed again.
     */
    public static void initEncryptedDatabase(Context context, SQLiteDatabase db, String userPassword) {

        // loadLibs has to run before openOrCreateDatabase can open an encrypted file.
        SQLiteDatabase.loadLibs(context);

        File databaseFile = context.getDatabasePath("Backgrounds.db");
        databaseFile.mkdirs();

        // Deleting first means every call starts from an empty database, so rows from any earlier
        // run are gone.
        databaseFile.delete();
        // The password string becomes the SQLCipher key for the new file, and the null argument
        // means no cursor factory.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, userPassword, null);

        database.getPath();
        database.close();

    }

    public static void openDeveloperPage(Activity mContext) {
        Uri market = Uri.parse("market://search?q=pub:Sample+Studio+Apps");
        Uri webPage = Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio+Apps");

        // The market: URI opens the store app. With no app to handle it, startActivity throws, and
        // the catch retries with the web address instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, market);
            // NO_HISTORY keeps the page out of the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK open it as a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, webPage);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
    }

    public static void shareApp(Activity mContext) {
        Intent email = new Intent(Intent.ACTION_SEND);

        String[] mailId = {"@gmail.com"};
        email.putExtra(Intent.EXTRA_EMAIL, mailId);
        email.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.photo_share_subject));
        String msg = mContext.getResources().getString(R.string.app_share_message) + "\n\nDownload it by clicking http://play.google.com/store/apps/details?id="
                + mContext.getPackageName();
        email.putExtra(Intent.EXTRA_TEXT, msg);
        email.setType("text/plain");
        mContext.startActivity(Intent.createChooser(email, "Share via..."));
    }

    /**
     * Returns absolute path strings for every entry in the folder, in whatever order File.list
     * gives, including subfolder names. A missing folder yields an empty list.
     */
    public static ArrayList<String> listSavedPhotos() {
        ArrayList<String> pathList = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), "PhotoBGChanger/");
        if (file.exists()) {

            // File.list returns null if the path is not a readable directory; nothing is listed
            // then.
            String[] listFile = file.list();
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                String imgName = listFile[i];
                String photoUrl = Environment.getExternalStorageDirectory() + "/PhotoBGChanger/" + imgName;
                pathList.add(photoUrl);
            }
        }//if file list end

        return pathList;
    }

    public static String generateAndStoreKey(Activity mActivity) {

        String appId = ActionConstants.getAppId();

        String alphabets = KeyHelper.buildInterleavedKey();

        // Each pass inserts characters of a source string at every n-th position of the key built so far
        String tempAlph = alphabets;
        // Only indices divisible by 5 take part. An appId of 12 characters inserts its characters
        // 0, 5 and 10 at those same positions, adding 3 characters to the 52-character base.
        for (int i = 0; i < appId.length(); i++) {
            if (i % 5 == 0) {
                tempAlph = new StringBuffer(tempAlph).insert(i, appId.charAt(i) + "").toString();
            }
        }

        alphabets = tempAlph;

        // The even numbers 2 to 48 written end to end make 44 digits. Indices 0, 3, ..., 42 insert
        // 15 of them; the odd string (45 digits) adds 15 more the same way.
        String evenNums = KeyHelper.buildNumberString(1);
        String tempEvenNums = alphabets;
        for (int i = 0; i < evenNums.length(); i++) {
            if (i % 3 == 0) {
                tempEvenNums = new StringBuffer(tempEvenNums).insert(i, evenNums.charAt(i) + "").toString();
            }
        }


        alphabets = tempEvenNums;

        String oddNums = KeyHelper.buildNumberString(2);
        String tempOddNums = alphabets;
        for (int i = 0; i < oddNums.length(); i++) {
            if (i % 3 == 0) {
                tempOddNums = new StringBuffer(tempOddNums).insert(i, oddNums.charAt(i) + "").toString();
            }
        }


        alphabets = tempOddNums;

        // The caller gets the full key, while storeKey saves it without its last 28 characters.
        KeyHelper.storeKey(mActivity, alphabets);


        return alphabets;
    }

    public static File createCaptureFile(Activity mActivity) {
        //Get the external storage directory
        String storageDir = Environment.getExternalStorageDirectory() + "/PhotoBGChangerCamera";
        File dir = new File(storageDir);
        // Returns null when the folder cannot be made, so callers must check the result.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(">", "Failed to create storage directory.");
                return null;
            }
        }

        // The name is fixed, so every call gives the same path and a new capture replaces the last
        // one. The file itself is not created here.
        File capturedImg = new File(dir.getPath() + File.separator + "PhotoBGChanger_capture.jpg");

        return capturedImg;
    }


    public static boolean isNetworkAvailable(Activity mActivity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network. A network that is still
        // connecting also counts as unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showNetworkErrorDialog(Activity mActivity) {
        new AlertDialog.Builder(mActivity)
                .setTitle("Network Problem")
                .setMessage(R.string.frame_loading_error_msg)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .setIcon(R.drawable.ic_network_check)
                .show();
    }

    public AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the
        // ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 pixels at density 3.0 give 360 dp. The cast drops any fraction, so
        // 1079 pixels give 359.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
