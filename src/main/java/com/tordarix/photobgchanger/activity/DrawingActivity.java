/*
 * Drawing screen that loads the image from the launching intent's data Uri into a BitmapCanvasView
 * and routes toolbar menu items to it. The menu covers erase, undo and redo, plus brush size,
 * color and text dialogs whose listeners push the chosen value back into the canvas. Save asks the
 * canvas to write a file and, when a path comes back, returns it to the caller under the "PATH"
 * extra with RESULT_OK and closes. A banner ad is built into the bottom container during onCreate,
 * so that container must be looked up before initAds runs.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.brush.dialog.AddTextDialog;
import app.brush.dialog.BrushSizeDialog;
import app.brush.dialog.ColorDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.bgremove.BitmapCanvasView;
import com.tordarix.photobgchanger.util_.AppHelper;
import com.tordarix.photobgchanger.util_.UiFileUtils;

import java.io.File;

public class DrawingActivity extends AppCompatActivity {

    /**
     * Canvas that holds the image and the user's edits; every menu action and dialog callback
     * works on this one instance.
     */
    private BitmapCanvasView canvasView;
    private AdView adView;
    FrameLayout bottomAdContainer;
    /**
     * Same object as this; kept so inner listeners and the ad sizing helper can use the activity
     * as a context.
     */
    Activity activity;
    TextView cropHint;
    Uri imageUri;
    /**
     * Full display size in pixels, read once in onCreate and passed to the canvas with the image.
     */
    int screenWidth, screenHeight;
    private RelativeLayout touchSignLayout;
    private ProgressBar progressBar;

    /**
     * Sets global ad request settings before starting the Mobile Ads SDK, then creates one banner,
     * attaches it to bottomAdContainer and loads it; bottomAdContainer must already be assigned or
     * addView fails.
     */
    private void initAds() {
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        // The completion callback only logs; the banner is added and loaded right away without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("ad initialize-", "onInitializationComplete");
            }
        });
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        bottomAdContainer.addView(adView);
        loadBannerAd();
    }

    private void showBrushDialog() {
        // The dialog opens on the canvas's last brush size cast to int, so a size of 12.7 shows as
        // 12; the float picked in the dialog is applied back unchanged.
        BrushSizeDialog brushDialog = BrushSizeDialog.newInstance((int) canvasView.getLastBrushSize());
        brushDialog.setListener(new BrushSizeDialog.OnSizeSelectedListener() {
            @Override
            public void onSizeSelected(float brushSize) {
                canvasView.setBrushSize(brushSize);
            }
        });
        brushDialog.show(getFragmentManager(), null);
    }

    private void showColorDialog() {
        ColorDialog colorDialog = ColorDialog.newInstance();
        colorDialog.setListener(new ColorDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                canvasView.setPaintColor(color);
            }
        });
        colorDialog.show(getFragmentManager(), null);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The adaptive size is computed by AppHelper from this activity, so this must run after
        // activity is assigned in onCreate.
        AdSize adSize = new AppHelper().getAdSize(activity);
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private void showTextDialog() {
        AddTextDialog textDialog = AddTextDialog.newInstance();
        textDialog.setListener(new AddTextDialog.OnTextEnteredListener() {
            @Override
            public void onTextEntered(String inputText) {
                // The entered text is handed to the canvas, which handles showing and placing it.
                canvasView.showTextInput(inputText);
            }
        });
        textDialog.show(getFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);
        activity = DrawingActivity.this;
        progressBar = findViewById(R.id.progress_save);
        // toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cropHint = findViewById(R.id.crophint);
        cropHint.setSelected(true);

        // The image to edit arrives as the intent's data Uri; the canvas receives it together with
        // the screen pixel size and the layout it uses for its touch sign.
        imageUri = getIntent().getData();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        bottomAdContainer = findViewById(R.id.bottomAddView_lout);
        canvasView = findViewById(R.id.custom_view);
        touchSignLayout = findViewById(R.id.touch_sign);
        canvasView.setImageSource(imageUri, screenWidth, screenHeight, touchSignLayout);
        initAds();
        try {
            // A ".nomedia" file makes the Android media scanner skip the image directory;
            // createNewFile returns false when the file already exists, and any error is only
            // printed so the screen still opens.
            File file = new File(UiFileUtils.getImageDirectoryPath(), ".nomedia");
            boolean fileCreated = file.createNewFile();
            Log.e("fileCreated", "----->" + fileCreated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_drawing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        int itemId = item.getItemId();
        if (itemId == R.id.action_erase) {
            canvasView.clearDrawing();
        } else if (itemId == R.id.action_undo) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    canvasView.undo();
                }
            });
            mThread.run();
        } else if (itemId == R.id.action_redo) {
            canvasView.redo();
        } else if (itemId == R.id.action_brush) {
            showBrushDialog();
        } else if (itemId == R.id.action_color) {
            showColorDialog();
        }  else if (itemId == R.id.action_add_text) {
            showTextDialog();
        } else if (itemId == R.id.action_save) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String imagePath = canvasView.saveToFile();
                    // With no file written the editor stays open, so the work is not lost.
                    if (imagePath == null) {
                        Toast.makeText(activity, "Photo could not be saved.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The caller reads the saved file's path from the "PATH" extra of this result.
                    Intent i = new Intent();
                    i.putExtra("PATH", imagePath);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            mThread.run();
        }
        return true;
    }
}
