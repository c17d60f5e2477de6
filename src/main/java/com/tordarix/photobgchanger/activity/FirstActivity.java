/*
 * Home screen offering camera, gallery, saved-photos and more-apps actions, which hands picked or
 * captured images to CollageActivity. Camera, gallery and saved-photo taps first record a
 * pendingAction, then check storage and camera permissions. If any permission is missing, the
 * request under code 200 returns to onRequestPermissionsResult, which resumes the recorded action.
 * pendingAction survives recreation through onSaveInstanceState and onCreate. onCreate also starts
 * a background Play Store version check that may show an update dialog, and sets up top and bottom
 * banners that onDestroy releases.
 */
package com.tordarix.photobgchanger.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.crop.CropImage;
import app.crop.CropResultBase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.util_.AppHelper;
import com.tordarix.photobgchanger.util_.UiFileUtils;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult: 1 for a gallery pick, 100 for a camera capture.
     */
    private int pickRequestCode = 1, captureRequestCode = 100;
    /**
     * Path of the file the camera is told to write; copied to ActionConstants.capturedImagePath
     * once the capture returns.
     */
    String photoPath = "";
    ImageView testImageView;
    /**
     * Uri given to the camera as EXTRA_OUTPUT; onActivityResult forwards it to CollageActivity
     * only when it is non-null.
     */
    private Uri cameraImageUri;
    /**
     * Anchor view for the permission-denied Snackbar.
     */
    private View rootView;
    LinearLayout cameraAction, galleryAction, moreAppsAction, myPhotoAction;
    Activity activity;
    /**
     * Both banners are created in initAds and destroyed in onDestroy.
     */
    private AdView topAdView, bottomAdView;
    Typeface typeface;
    Toolbar toolbar;
    /**
     * Installed version name read in onCreate; VersionCheckTask compares it against the store
     * version.
     */
    String versionName;
    FrameLayout topAdContainer, bottomAdContainer;

    /**
     * Sets global ad settings and starts the SDK, then builds two banners with the same unit id,
     * one per container, and loads both; the containers must be found before this runs.
     */
    private void initAds() {
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("ad initialize-", "onInitializationComplete");
            }
        });

        topAdView = new AdView(this);
        topAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        bottomAdView = new AdView(this);
        bottomAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        topAdContainer.addView(topAdView);
        bottomAdContainer.addView(bottomAdView);
        loadBannerAds();
    }

    private void openCamera() {
        // The capture file is created up front so its path can be kept in photoPath until the
        // camera returns.
        File photoFile = AppHelper.createCaptureFile(activity);
        photoPath = photoFile.getAbsolutePath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Above API 23 the file is shared through the app's FileProvider as a content Uri; older
        // versions get a plain file Uri.
        if (Build.VERSION.SDK_INT > 23) {
            cameraImageUri = FileProvider.getUriForFile(FirstActivity.this,
                    "com.tordarix.photobgchanger.provider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        } else {
            cameraImageUri = Uri.fromFile(photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    cameraImageUri);
        }
        // Grants the camera app read access to the Uri it was given.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app can handle image capture, nothing is started and the tap has no visible
        // effect.
        if (cameraIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(cameraIntent, captureRequestCode);
        }
    }

    /**
     * Checks read storage, write storage and camera in turn and returns false at the first one not
     * granted, so true means all three are held.
     */
    private boolean hasPermissions() {
        int res = 0;
        //string array of permissions,
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        for (String perms : permissions) {
            res = ContextCompat.checkSelfPermission(getApplicationContext(), perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    private void loadBannerAds() {

        AdRequest topAdRequest = new AdRequest.Builder().build();
        AdRequest bottomAdRequest = new AdRequest.Builder().build();
        // One adaptive size computed for this activity is applied to both banners.
        AdSize adSize = new AppHelper().getAdSize(activity);
        // Set the adaptive ad size on the ad views.
        topAdView.setAdSize(adSize);
        bottomAdView.setAdSize(adSize);
        // Start loading the ads in the background.
        topAdView.loadAd(topAdRequest);
        bottomAdView.loadAd(bottomAdRequest);
    }

    /**
     * Forwards the path part of the returned Uri to CollageActivity as "FilePath", tagged as a
     * gallery action; a null result Intent is ignored.
     */
    private void handleGalleryResult(Intent data) {
        if (data != null) {
            String path = data.getData().getPath();
            Intent intent = new Intent(FirstActivity.this, CollageActivity.class);
            intent.putExtra("ActionFor", ActionConstants.ACTION_GALLERY);
            intent.putExtra("FilePath", path);
            startActivity(intent);
        }
    }

    /**
     * Asks for the same three permissions hasPermissions checks, under request code 200, which
     * onRequestPermissionsResult matches.
     */
    private void requestAppPermissions() {
        // this will request for permission when user has not granted permission for the app
        ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, 200);

    }

    /**
     * Remembers which button asked for permissions so the action can resume in
     * onRequestPermissionsResult; it is set before each request and kept when the screen is
     * recreated while the prompt shows.
     */
    private String pendingAction;

    /**
     * Generic alert where Cancel only closes it and OK runs the given listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Builds a borderless, title-less dialog saying the given store version is available, with its
     * own banner ad; the update button closes it and opens the store listing, the other button
     * only closes it.
     */
    private void showUpdateDialog(String versionDetail) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, since window features cannot be
        // changed once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_dialog);
        TextView textView = dialog.findViewById(R.id.txt_version_detail);
        textView.setText(String.format("A new version(V" + versionDetail +
                ") of the app is available! \n\nDo you want to update it now?"));

        Button updateButton = dialog.findViewById(R.id.btn_updatenow);
        Button updateCancelButton = dialog.findViewById(R.id.btn_no);

        // This banner lives inside the dialog and is loaded each time the dialog is built.
        FrameLayout resultAdContainer = dialog.findViewById(R.id.resultAddView_lout);
        AdView resultBannerAd = new AdView(activity);
        resultBannerAd.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
        resultAdContainer.addView(resultBannerAd);

        AdRequest resultAdrequest = new AdRequest.Builder().build();
        AdSize resultAdSize = new AppHelper().getAdSize(activity);
        resultBannerAd.setAdSize(resultAdSize);
        resultBannerAd.loadAd(resultAdrequest);

        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                openPlayStore();

            }
        });

        updateCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Opens this package's store listing through the market scheme; if no app handles it, the
     * thrown exception is printed and nothing else happens.
     */
    public void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the action recorded before recreation, for example while the permission prompt
        // was showing, so the permission result can still resume it.
        if (savedInstanceState != null) {
            pendingAction = savedInstanceState.getString("pendingAction");
        }
        setContentView(R.layout.first_activity);
        activity = FirstActivity.this;
        AppHelper.generateAndStoreKey(activity);
        testImageView = findViewById(R.id.testid);
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // versionName is set before the task starts, which matters because onPostExecute reads
            // it; if reading the package info throws, the version check never starts.
            versionName = packageInfo.versionName;
            new VersionCheckTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // base layout
        rootView = findViewById(R.id.firstactivity_root);
        // gui components
        cameraAction = findViewById(R.id.camera_action);
        galleryAction = findViewById(R.id.gallery_action);
        moreAppsAction = findViewById(R.id.moreapps);
        myPhotoAction = findViewById(R.id.myphoto_lout);
        topAdContainer = findViewById(R.id.topAddView_lout);
        bottomAdContainer = findViewById(R.id.bottomAddView_lout);

        // Both ad containers are assigned just above, which initAds needs before it adds the
        // banners.
        initAds();

        // The font from assets is applied to every view under the root layout and to the toolbar
        // title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SansSerif.ttf");
        UiFileUtils.applyTypefaceRecursively(findViewById(R.id.firstactivity_root), typeface);
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getResources().getString(R.string.app_name));
        toolbarTextView.setTypeface(typeface);


        //set on click listener
        cameraAction.setOnClickListener(this);
        galleryAction.setOnClickListener(this);
        moreAppsAction.setOnClickListener(this);
        myPhotoAction.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; every item still goes on to the superclass.
        if (item.getItemId() == R.id.action_shareapp) {
            AppHelper.shareApp(activity);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or capture does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode) {
                handleGalleryResult(data);
                // Clearing the shared captured path marks that the current image did not come from
                // the camera.
                ActionConstants.capturedImagePath = "";
            } else if (requestCode == captureRequestCode) {
                // The hand-off to CollageActivity is posted 20 ms later through a Handler on the
                // main thread rather than run inside this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // deal with loaded bitmap
                            if (cameraImageUri != null) {
                                try {
                                    ActionConstants.capturedImagePath = photoPath;
                                    Intent intent = new Intent(FirstActivity.this, CollageActivity.class);
                                    intent.putExtra("ActionFor", ActionConstants.ACTION_CAMERA);
                                    intent.putExtra("fileuri", cameraImageUri.toString());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 20);
            }  else if (requestCode == 203) {
                // Asks the VM to collect garbage before the crop result is read.
                System.gc();

                // Reads the crop result from the returned data; its Uri is forwarded to
                // CollageActivity tagged as a camera action.
                CropResultBase result = CropImage.getResult(data);
                if (resultCode == RESULT_OK) {

                    Intent intent = new Intent(FirstActivity.this, CollageActivity.class);
                    intent.putExtra("ActionFor", ActionConstants.ACTION_CAMERA);
                    intent.putExtra("fileuri", result.getUri().toString());
                    startActivity(intent);


                } else if (resultCode == 204) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog from UiFileUtils instead of finishing right away.
        UiFileUtils.showExitDialog(activity);
    }


    @Override
    public void onClick(View view) {

        // Views are matched by identity against the fields set in onCreate.
        if (view == cameraAction) {
            // fromCamera is a shared static flag telling later screens which source the user
            // chose.
            ActionConstants.fromCamera = true;
            // These strings must match the ones compared with equals in
            // onRequestPermissionsResult, or the action will not resume after permission is
            // granted.
            pendingAction = "Take Photo";
            //open camera
            if (!hasPermissions()) {
                requestAppPermissions();
            } else {
                openCamera();
            }

        } else if (view == galleryAction) {
            ActionConstants.fromCamera = false;
            pendingAction = "Choose from Library";
            //open gallery
            if (!hasPermissions()) {
                requestAppPermissions();
            } else {
                Intent intent = new Intent(FirstActivity.this, CollageActivity.class);
                intent.putExtra("ActionFor", ActionConstants.ACTION_GALLERY);
                startActivity(intent);
            }

        } else if (view == moreAppsAction) {
            //open more
            AppHelper.openDeveloperPage(activity);

        } else if (view == myPhotoAction) {
            // Saved photos need the same permissions; the more-apps branch above needs none and so
            // records no pending action.
            pendingAction = "View from Gallery";
            //check if the permissions are granted or not
            if (!hasPermissions()) {
                requestAppPermissions();
            } else {
                startActivity(new Intent(FirstActivity.this, MyPhotoActivity.class));
            }

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results arrive in the order they were requested: read storage, write storage, camera.
        if (requestCode == 200 && grantResults.length > 0) {
            boolean readStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            // all permissions granted, continue with the pending action
            if (readStorageAccepted && cameraAccepted && writeStorageAccepted) {
                // Resumes the action recorded before the request; a camera tap stores "Take
                // Photo", so granting all three opens the camera without a second tap.
                if (pendingAction.equals("Take Photo")) {
                    openCamera();
                } else if (pendingAction.equals("Choose from Library")) {
                    Intent intent = new Intent(FirstActivity.this, CollageActivity.class);
                    intent.putExtra("ActionFor", ActionConstants.ACTION_GALLERY);
                    startActivity(intent);
                } else if (pendingAction.equals("View from Gallery")) {
                    startActivity(new Intent(FirstActivity.this, MyPhotoActivity.class));
                }
            } else {// at least one permission was denied
                Snackbar.make(rootView, "Permission Denied, You cannot access sd card and camera."
                        , Snackbar.LENGTH_LONG).show();
                // shouldShowRequestPermissionRationale is true when the user denied without
                // choosing never to be asked again, so the explanation and a fresh request appear
                // only then; after a permanent denial only the Snackbar shows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Storage and camera are the groups that were asked for.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        showPermissionDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The repeated request uses code 200 again, so its answer
                                    // comes back through this same method.
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA}, 200);
                                }

                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore at the start of onCreate.
        outState.putString("pendingAction", pendingAction);
    }

    @Override
    protected void onDestroy() {
        topAdView.destroy();
        bottomAdView.destroy();
        super.onDestroy();
    }

    /**
     * Fetches the store listing page off the main thread and returns the text found next to the
     * "Current Version" label, or null when the page cannot be read or has no such label;
     * onPostExecute then compares that text with the installed version on the main thread.
     */
    private class VersionCheckTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id="
                        + getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Each pass overwrites newVersion, so the result is the text of the last
                    // sibling of the last matching element.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element value : element) {
                        if (value.siblingElements() != null) {
                            Elements siblingElements = value.siblingElements();
                            for (Element e : siblingElements) {
                                newVersion = e.text();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Any network or parsing failure leaves newVersion null, which onPostExecute
                // treats as nothing to report.
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String playstoreVersion) {
            super.onPostExecute(playstoreVersion);
            try {
                // A null or empty store version skips the comparison and shows no dialog.
                if (playstoreVersion != null && !playstoreVersion.isEmpty()) {
                    // Versions are compared number by number, so "1.10" ranks above "1.9" and a
                    // missing part counts as 0; a non-numeric part throws and is caught below.
                    String[] installed = versionName.split("\\."), store = playstoreVersion.split("\\.");
                    int newer = 0;
                    // The loop stops at the first part that differs. For store "2.0" against
                    // installed "2.0.1", the first two parts tie, then 0 is compared with 1,
                    // giving -1, so no dialog appears.
                    for (int i = 0; newer == 0 && i < Math.max(installed.length, store.length); i++) {
                        newer = Integer.compare(i < store.length ? Integer.parseInt(store[i]) : 0,
                                i < installed.length ? Integer.parseInt(installed[i]) : 0);
                    }
                    // Only a strictly newer store version shows the dialog; equal versions leave
                    // newer at 0.
                    if (newer > 0) {
                        showUpdateDialog(playstoreVersion);

                    }
                }
                Log.e("update", "Current version " + versionName + "playstore version " + playstoreVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
