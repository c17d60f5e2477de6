/*
 * Gets a photo from the camera or the gallery and hands it to the SomeView crop view, which also
 * does the crop and clear actions. The "ActionFor" extra in the starting intent can launch either
 * source at once, and the buttons launch them again. Each result passes through onActivityResult,
 * which packs it into resultBundle and calls handleResult. There, request code 0 is a gallery pick
 * decoded from its file path and 1 is a camera capture read from outputUri. outputUri is the state
 * that capturePhoto and handleResult share.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.util_.UiFileUtils;
import com.tordarix.photobgchanger.util_.UriUtils;
import com.tordarix.photobgchanger.view.SomeView;

import java.io.File;
import java.io.IOException;

public class StickersCreator extends AppCompatActivity {
    private Activity activity;
    Button cropButton;
    Button captureButton;
    Button clearButton;
    ImageButton choosePhotoButton;
    SomeView cropView;
    Toolbar toolbar;
    Typeface typeface;
    private String actionFor = "";
    private Uri outputUri;
    private Bundle resultBundle;

    /**
     * Request code 1. When external storage is mounted, an empty .jpg is created under
     * Android/data/<package>/files/ and its Uri is passed as the "output" extra, so the camera
     * writes the photo there.
     */
    private void capturePhoto() {
        Intent iCaptureImage = new Intent("android.media.action.IMAGE_CAPTURE");
        // Cleared first so that an earlier capture's file is never read back when this setup
        // fails.
        outputUri = null;
        try {
            if (TextUtils.equals(Environment.getExternalStorageState(), "mounted")) {
                String strDirPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar) + "Android/data/" + getApplicationContext().getPackageName() + "/files/";
                File out = new File(strDirPath);
                out.mkdirs();
                // The name is the hex form of the current time in milliseconds cut to an int; for
                // example, 305419896 gives "12345678.jpg".
                File mediaOut = new File(out, Integer.toHexString((int) System.currentTimeMillis()) + ".jpg");
                mediaOut.createNewFile();
                outputUri = Uri.fromFile(mediaOut);
                iCaptureImage.putExtra("output", outputUri);
            }
        } catch (IOException e) {
        }
        startActivityForResult(iCaptureImage, 1);
    }

    private void pickPhoto() {
        // Request code 0: pick any image from the external MediaStore images.
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
    }

    /**
     * Handles the stored result once, then clears it; a null bundle does nothing.
     */
    private void handleResult() {
        if (resultBundle != null) {
            int requestCode = resultBundle.getInt("RESULT_BUNDLE_REQUEST_CODE");
            int resultCode = resultBundle.getInt("RESULT_BUNDLE_RESULT_CODE");
            // May be null, for instance when the camera wrote to the output file and returned no
            // data Uri.
            Uri imageUri = resultBundle.getParcelable("RESULT_BUNDLE_DATA");


            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && imageUri != null) {
                        Bitmap bitmap;
                        // The crop reads the photo from its file, so a provider that reports none
                        // leaves the view as it is.
                        String imagePath = UriUtils.getPath(this, imageUri);
                        if (imagePath == null) {
                            break;
                        }

                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        // The whole file is decoded at full size as ARGB_8888, with no sampling.
                        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
                        // The crop view gets a file Uri built from the resolved path, not the
                        // content Uri the picker returned.
                        Uri uri = Uri.fromFile(new File(imagePath));
                        cropView.setImage(bitmap, uri);
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK) {
                        try {
                            if (outputUri != null) {
                                // Reads back the file the camera wrote through the Uri created in
                                // capturePhoto.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
                                cropView.setImage(bitmap, outputUri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
            // Cleared so that a later call does not handle the same result twice.
            resultBundle = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are packed into a bundle and handled at once below; a null intent on a result
        // that is not OK (a cancelled pick) closes the screen, yet handling still runs.
        resultBundle = new Bundle();
        if (data != null) {
            Bundle extras = data.getExtras();
            resultBundle.putBundle("RESULT_BUNDLE_EXTAS", extras);
            Uri imageUri = data.getData();
            if (imageUri != null) {
                resultBundle.putParcelable("RESULT_BUNDLE_DATA", imageUri);
            }
        } else if (resultCode != RESULT_OK) {
            // A camera given an output extra may answer OK with no intent; that capture stays.
            finish();
        }
        resultBundle.putInt("RESULT_BUNDLE_REQUEST_CODE", requestCode);
        resultBundle.putInt("RESULT_BUNDLE_RESULT_CODE", resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        handleResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_creator);
        activity = this;
        cropButton = findViewById(R.id.btnCrop);
        captureButton = findViewById(R.id.BtnCapture);
        clearButton = findViewById(R.id.btnClear);
        choosePhotoButton = findViewById(R.id.btnChoosefromLib);
        cropView = findViewById(R.id.someView);


        toolbar = findViewById(R.id.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");
        UiFileUtils.applyTypefaceRecursively(findViewById(R.id.imagecropperroot_lout), this.typeface);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Image Cropper");
        toolbarTitle.setTypeface(typeface);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            actionFor = bundle.getString("ActionFor");
            // The extra must match one of the two ActionConstants values; any other value opens
            // neither source.
            if (actionFor.equals(ActionConstants.ACTION_CAMERA)) {
                capturePhoto();
            } else {
                if (actionFor.equals(ActionConstants.ACTION_GALLERY)) {
                    pickPhoto();
                }
            }
        }
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping and clearing are both left to the crop view.
                cropView.launchCropActivity();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.reset();
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePhoto();
            }
        });
        choosePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
