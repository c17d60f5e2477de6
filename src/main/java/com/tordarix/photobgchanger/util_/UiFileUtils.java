/*
 * UI and file helpers used by the activities: a blocking progress dialog, recursive deletion, an
 * exit dialog with a banner ad, timestamped image files, a store listing link and a typeface
 * applied through a view tree. The exit dialog takes its banner size from AppHelper.getAdSize and
 * sends its rate button to openPlayStoreListing. The file helpers build their paths by appending
 * ActionConstants directory strings to the external storage root.
 */
package com.tordarix.photobgchanger.util_;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.bgremove.FileScanner;

import java.io.File;

public class UiFileUtils {

    /**
     * The dialog is returned unshown and can't be cancelled by back or an outside touch, so the
     * caller must both show and dismiss it.
     */
    public static ProgressDialog createProgressDialog(String msg, Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);

        return progressDialog;
    }// createProgressDialog end


    /**
     * The result reflects only the final delete of the top entry. Failed child deletes are
     * ignored, but they leave the folder non-empty, and the final delete then returns false. A
     * path that does not exist also returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory, Context context) {
        if (fileOrDirectory.exists()) {
            File[] list = fileOrDirectory.listFiles();
            // listFiles returns null for a plain file or unreadable folder, which is deleted as it
            // is.
            if (list == null)
                return fileOrDirectory.delete();
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    // Subfolders are emptied first, because a folder can only be deleted once it
                    // has no entries. A FileScanner is then built for each of them.
                    deleteRecursive(list[i], context);
                    new FileScanner(context, list[i]);
                } else {
                    list[i].delete();

                }

            }
        }

        return fileOrDirectory.delete();
    }

    public static void showExitDialog(Activity mActivity) {

        final Dialog exitDialog = new Dialog(mActivity);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, since Android rejects feature
        // requests once content has been added.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);

        Button rateus = exitDialog.findViewById(R.id.rateus);
        Button yes = exitDialog.findViewById(R.id.yes);
        Button no = exitDialog.findViewById(R.id.no);

        final FrameLayout adContainer = exitDialog.findViewById(R.id.resultAddView_lout);
        AdView mAdView = new AdView(mActivity);
        mAdView.setAdUnitId(mActivity.getResources().getString(R.string.banner_ad_unit_id));
        adContainer.addView(mAdView);

        AdRequest mRequest = new AdRequest
                .Builder().build();


        // The banner size has to be set before loadAd. It is the screen width in dp from
        // AppHelper.
        AdSize adSize = new AppHelper().getAdSize(mActivity);
        mAdView.setAdSize(adSize);
        mAdView.loadAd(mRequest);

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                openPlayStoreListing(mActivity);
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The dialog is dismissed first so that it is not left attached to an activity
                // that is finishing.
                mActivity.finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();


    }

    public static File createPhotoFile() {

        File photostorageDir = new File(Environment.getExternalStorageDirectory() + ActionConstants.PHOTO_DIR);
        if (!photostorageDir.exists()) {
            // mkdir creates only the last folder, so the parent path must already exist. Its
            // result is not checked, and the returned file is not created.
            photostorageDir.mkdir();
        }
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // return the same path.
        File photo = new File(Environment.getExternalStorageDirectory() + ActionConstants.PHOTO_DIR, System.currentTimeMillis() + ".jpg");

        return photo;
    }

    public static File createTimestampedImageFile() {

        File photostorageDir = new File(Environment.getExternalStorageDirectory() + ActionConstants.IMAGE_DIR);
        if (!photostorageDir.exists()) {
            photostorageDir.mkdirs();
        }

        File tempImagefilepath = new File(Environment.getExternalStorageDirectory() + ActionConstants.IMAGE_DIR, System.currentTimeMillis() + ".jpg");

        return tempImagefilepath;
    }

    public static String getImageDirectoryPath() {

        File photostorageDir = new File(Environment.getExternalStorageDirectory() + ActionConstants.IMAGE_DIR);
        if (!photostorageDir.exists()) {
            photostorageDir.mkdirs();
        }

        // The path string is rebuilt here rather than read from photostorageDir, so both must
        // change together if the folder changes.
        return Environment.getExternalStorageDirectory() + ActionConstants.IMAGE_DIR;
    }


    private static void openPlayStoreListing(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(rateAppIntent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public static void applyTypefaceRecursively(ViewGroup parent, Typeface type) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Button extends TextView, so the first test already covers it, and subclasses such as
            // EditText get the typeface too. Only ViewGroups are descended into.
            if (child instanceof TextView || child instanceof Button) {
                ((TextView) child).setTypeface(type);
            } else if (child instanceof ViewGroup) {
                applyTypefaceRecursively((ViewGroup) child, type);
            }
        }
    }

}
