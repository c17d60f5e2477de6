/*
 * Lets the user pick or capture a photo, sends it to DrawingActivity for editing, then shows the
 * returned image in an ImageView they can drag, pinch-zoom and rotate over a background picked
 * from thumbnails stored in an encrypted database. onCreate opens the database from a stored path,
 * binds views and ads, then acts on the "ActionFor" extra. onActivityResult sends gallery, camera
 * and crop results to DrawingActivity and loads the file it returns. Save and share take the root
 * view's drawing cache, redraw it through composeAndSave, and write a PNG in the background. The
 * static interstitialAd and the progressDialog are created in onCreate and must exist before any
 * save, share or result handling.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FrameAdapter;
import app.crop.CropImage;
import app.crop.CropResultBase;
import app.database.DatabaseHelper;
import app.image.model.FrameItem;
import app.prefs.PreferenceStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.util_.AppHelper;
import com.tordarix.photobgchanger.util_.PermissionHelper;
import com.tordarix.photobgchanger.util_.UiFileUtils;
import com.tordarix.photobgchanger.view.SomeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Handles its own touch events on the zoomable image and its own seek bar changes; the view click
 * callback is registered but does nothing.
 */
public class CollageActivity extends AppCompatActivity implements OnClickListener,OnTouchListener,SeekBar.OnSeekBarChangeListener
{
    /**
     * Passed as-is to AppHelper.initEncryptedDatabase in onCreate; it is static, so any value it
     * holds is shared across instances.
     */
    public static SQLiteDatabase     database;
    public        Activity           activityContext;
    private       RecyclerView       thumbnailList;
    ProgressBar      progressBar;
    RelativeLayout   collageRoot;
    ImageView        zoomImageView;
    ImageView        blurredBackground;
    private Bitmap zoomSnapshot;
    SeekBar opacitySeekBar;
    LinearLayout opacityView;
    DatabaseHelper   photoRepository;
    FrameLayout      bannerContainer;
    private          AdView             bannerAdView;
    Activity hostActivity;
    Toolbar          toolbar;
    Typeface         fontTypeface;
    public static InterstitialAd interstitialAd;
    /**
     * Request code for every DrawingActivity launch; onActivityResult reads the "PATH" extra only
     * for results with this code.
     */
    public static int    drawingRequestCode = 55555;
    /**
     * Remembers which source the user picked, so onRequestPermissionsResult can resume it; the
     * strings must match the ones compared there exactly.
     */
    private       String pendingSource;
    /**
     * Set in openCamera before the camera starts and read in onActivityResult, because the camera
     * writes the picture to this URI rather than returning it.
     */
    private       Uri    cameraImageUri;
    /**
     * The capture file's path, set beside cameraImageUri; the camera result hands it to the editor.
     */
    private       String cameraImagePath;

    View rootView;

    private static List<FrameItem> collageItems;
    private static FrameAdapter collageAdapter;
    /**
     * onResume closes the screen while this is true; onCreate resets it to false, and being static
     * it can be set from outside this instance.
     */
    public static  boolean               shouldFinish = false;
    String actionFor = "";
    /**
     * Never changed in this class, so any cancelled result closes the screen.
     */
    private boolean                    finishOnCancel  = true;
    /**
     * Built in onCreate; saveBitmapAsync shows and dismisses it, so saving must not run before
     * onCreate.
     */
    Dialog         progressDialog    = null;
    private int                      cameraRequestCode = 0;
    /**
     * Evaluates to 1121, so gallery results can be told apart from camera results (0) in
     * onActivityResult.
     */
    private int                      galleryRequestCode = 1000 + 121;

    // These matrices will be used to move and zoom image
    private Matrix      imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix taken when a gesture starts; every move rebuilds from it so
     * translations and scales are not compounded event by event.
     */
    private Matrix      savedMatrix = new Matrix();
    // We can be in one of these 3 states
    private static final int   NONE = 0;
    private static final int   DRAG = 1;
    private static final int   ZOOM = 2;
    /**
     * Set to DRAG on the first finger, ZOOM when a second finger lands far enough away, and NONE
     * on any finger lift.
     */
    private              int   touchMode = NONE;
    // Remember some things for zooming
    private PointF                  startPoint = new PointF();
    private PointF                  midPoint   = new PointF();
    /**
     * Finger distance when the second pointer went down; the zoom scale is the current distance
     * divided by this.
     */
    private float                   oldSpacing = 1f;
    private float                   startAngle = 0f;
    private float                   currentAngle = 0f;
    /**
     * Non-null only between a second finger going down and the next finger lift; rotation with two
     * pointers needs it.
     */
    private float[]          touchValues      = null;
    /**
     * Stored path read in onCreate; when it is empty no database is opened.
     */
    String sourcePath="";


    /**
     * Called only when the network is available; the request configuration is set before
     * initialising the SDK so it covers every request, then a banner is created, added to
     * bannerContainer and loaded.
     */
    private void initAds()
    {

        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("ad initialize-","onInitializationComplete");
            }
        });

        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        bannerContainer.addView(bannerAdView);
        loadBannerAd();
    }

    /**
     * Shows a non-cancellable dialog; each source option records pendingSource and opens only if
     * storage permission is already held, otherwise onRequestPermissionsResult opens it later from
     * pendingSource. Cancel closes the whole screen.
     */
    private void showAddPhotoDialog()
    {
        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_photo_dialog);
        UiFileUtils.applyTypefaceRecursively(dialog.findViewById(R.id.photoselectdialog_root), fontTypeface);

        LinearLayout gallery = dialog.findViewById(R.id.Gallery_lout);
        gallery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean hasPermissions = PermissionHelper.checkStoragePermission(hostActivity);
                pendingSource =  "Choose from Library";
                if(hasPermissions)
                    openGallery();
                dialog.dismiss();
            }
        });

        LinearLayout camera = dialog.findViewById(R.id.Camera_lout);
        camera.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                boolean hasPermissions = PermissionHelper.checkStoragePermission(hostActivity);
                pendingSource = "Take Photo";
                if(hasPermissions)
                    openCamera();
                dialog.dismiss();
            }
        });

        RelativeLayout cancel = dialog.findViewById(R.id.Cancel_lout);
        cancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Scales source into a new ARGB bitmap of width by height and draws value as a faint stroked
     * label; both callers pass the source's own size, so the copy is 1:1. For width 1080 the text
     * size is 1080/30 = 36 (integer division) at x = 540 + 150 = 690, y = height - 10; alpha 15 of
     * 255 keeps it nearly invisible. source is recycled here, so callers must not draw it again.
     * Always returns true; the real save outcome arrives later in saveBitmapAsync.
     */
    private boolean composeAndSave(Bitmap source, String value, int width, int height, boolean shouldShare)
    {
        Log.v("tag", "width = " + width + " height = " + height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, source.getWidth(),
                source.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(source, src, dst, paint);
        Paint paintText = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(width / 30);
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setAntiAlias(true);
        paintText.setStrokeWidth(1);
        paintText.setAlpha(15);
        paintText.setStyle(Paint.Style.STROKE);
        paintText.setColor(Color.WHITE);
        paintText.setShadowLayer(1, 0f, 1, Color.RED);
        canvas.drawText(value, width / 2 + 150, height - 10, paintText);
        canvas.save();
        canvas.restore();
        source.recycle();
        saveBitmapAsync(result, shouldShare);
        return true;
    }

    /**
     * Creates the target file first and passes its URI as the "output" extra so the camera writes
     * the full-size picture there. Above SDK 23 the file is exposed through the FileProvider
     * authority, otherwise as a plain file URI. If no activity can handle the intent, nothing
     * starts and nothing is reported.
     */
    private void openCamera()
    {
        File photoFile = AppHelper.createCaptureFile(activityContext);
        cameraImagePath = photoFile.getAbsolutePath();
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT > 23) {
            cameraImageUri = FileProvider.getUriForFile(activityContext, "com.tordarix.photobgchanger.provider", photoFile);
            takePictureIntent.putExtra("output", cameraImageUri);
        } else {
            cameraImageUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra("output", cameraImageUri);
        }
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, cameraRequestCode);
        }

    }

    /**
     * Cuts the picture at "URI" along SomeView's traced outline, which is in the pixels of the
     * stretched picture, so dividing by the ratios gives the picture's own pixels. Outside the
     * outline stays transparent; the PNG goes to the editor's temporary folder.
     */
    private File cropAlongOutline(Bundle extras)
    {
        Bitmap picture = BitmapFactory.decodeFile(Uri.parse(extras.getString("URI")).getPath());
        float widthRatio = extras.getFloat("widthratio");
        float heightRatio = extras.getFloat("heightratio");
        Path outline = new Path();
        outline.moveTo(SomeView.touchPoints.get(0).x / widthRatio, SomeView.touchPoints.get(0).y / heightRatio);
        for (Point point : SomeView.touchPoints) {
            outline.lineTo(point.x / widthRatio, point.y / heightRatio);
        }
        Bitmap cutOut = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutOut);
        canvas.clipPath(outline);
        canvas.drawBitmap(picture, 0, 0, null);
        File cutOutFile = UiFileUtils.createTimestampedImageFile();
        try (FileOutputStream out = new FileOutputStream(cutOutFile)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cutOutFile;
    }

    /**
     * Asks for any openable image through a chooser; the picked URI comes back in onActivityResult
     * under galleryRequestCode.
     */
    private void openGallery()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), galleryRequestCode);
    }

    /**
     * The size comes from AppHelper for this activity; if loading fails the container is hidden so
     * no empty strip stays on screen.
     */
    private void loadBannerAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        AppHelper appHelper =  new AppHelper();
        AdSize adSize = appHelper.getAdSize(activityContext);
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener()
        {
            public void onAdLoaded(){}
            public void onAdFailedToLoad(LoadAdError adError) {
                CollageActivity.this.bannerContainer.setVisibility(View.GONE);
            }
            public void onAdOpened(){}
            public void onAdLeftApplication(){}
            public void onAdClosed(){}
            public void onAdClicked(){}
        });
    }

    /**
     * Averages the first two pointers, so the event must carry at least two; pointers at (100,200)
     * and (300,400) give (200,300).
     */
    private void computeMidPoint(PointF point, MotionEvent event)
    {
        point.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Sends the same under-age and "MA" rating settings as network extras on the request;
     * interstitialAd must already be created in onCreate.
     */
    private void loadInterstitialAd()
    {
        Bundle extras = new Bundle();
        extras.putBoolean("tag_for_under_age_of_consent", true);
        extras.putString("max_ad_content_rating", "MA");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180; dx = 100, dy =
     * 100 gives 45. Only differences between two calls are used, as the rotation amount.
     */
    private float getRotationAngle(MotionEvent event)
    {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Uses photoRepository, which onCreate creates only when sourcePath is non-empty. Kind 1 rows
     * become backgrounds and kind 2 rows become front layers, paired by index, so the second list
     * must be at least as long as the first. The list and adapter are rebuilt on every call.
     */
    private void setupThumbnails() {


        collageItems =  new ArrayList<>();

        ArrayList<byte[]> backImage = photoRepository.loadImages(sourcePath, 1);
        ArrayList<byte[]> frontImage = photoRepository.loadImages(sourcePath, 2);

        for (int i=0;i<backImage.size();i++){
            Bitmap backBitmap = BitmapFactory.decodeByteArray(backImage.get(i), 0,backImage.get(i).length);
            Bitmap frontBitmap = BitmapFactory.decodeByteArray(frontImage.get(i), 0,frontImage.get(i).length);
            // Marked local so the selection callback below applies the item.
            collageItems.add(  new FrameItem(Uri.parse(""),frontBitmap, true, "", backBitmap, 0));
        }


        collageAdapter = new FrameAdapter(activityContext, collageItems, new FrameAdapter.OnFrameSelectListener() {
            @Override
            public void onFrameSelected(FrameItem frameInfo) {
                // Only local items change the background, and it is the front-layer bitmap that is
                // shown there.
                if (frameInfo.isLocal()){
                    blurredBackground.setImageBitmap(frameInfo.getFrontLayer());
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(linearLayoutManager);
        thumbnailList.setItemAnimator(new DefaultItemAnimator());
        thumbnailList.setAdapter(collageAdapter);
    }

    /**
     * Straight-line distance between the first two pointers; (0,0) and (30,40) give 50.
     */
    private float getFingerSpacing(MotionEvent motionEvent) {
        float dx = motionEvent.getX(0) - motionEvent.getX(1);
        float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * If an interstitial is ready it is shown and its listener replaced, so closing it reloads the
     * next ad and then shares, and an empty listener takes over so a failed reload shares no
     * second time; otherwise sharing happens at once. An empty path means the file could not be
     * written, and sharing is skipped.
     */
    public void showAdThenShare(final String path)
    {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener()
            {
                public void onAdClosed()
                {
                    interstitialAd.setAdListener(new AdListener() {});
                    loadInterstitialAd();
                    if (!path.equals("")) {
                        shareImage(path);
                    }
                }
                public void onAdFailedToLoad(int errorId)
                {
                    if (!path.equals("")) {
                        shareImage(path);
                    }
                }
            });
            return;
        }
        if (!path.equals("")) {
            shareImage(path);
        }
    }

    /**
     * Modal message whose only button shows a ready interstitial, then closes this screen, so a
     * plain save always ends the activity.
     */
    public void showMessage(String msg)
    {
        final Dialog dialog = new Dialog(hostActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.empty_alert);
        UiFileUtils.applyTypefaceRecursively(dialog.findViewById(R.id.alert_root), fontTypeface);
        ((TextView) dialog.findViewById(R.id.message)).setText(msg);
        dialog.show();
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                if (CollageActivity.interstitialAd.isLoaded()) {
                    CollageActivity.interstitialAd.show();
                }
                dialog.dismiss();
                CollageActivity.this.finish();
            }
        });
    }

    /**
     * Writes the bitmap on a background thread while progressDialog is shown. The returned path
     * is empty if creating or writing the file throws. Afterwards the dialog is dismissed and the
     * result is shared, the save confirmed by message, or a failed save told by a toast.
     */
    public void saveBitmapAsync( final Bitmap bitmap, final boolean shouldShare )
    {
        class SaveBitmapTask extends AsyncTask<Void, Void, String>
          {
              @Override
              protected String doInBackground(Void... voids)
              {
                  String path = "";
                  try
                  {
                      File photoFile = UiFileUtils.createPhotoFile();
                      path = photoFile.getAbsolutePath();
                      try (FileOutputStream fos = new FileOutputStream(photoFile))
                      {
                          // PNG is lossless, so the quality argument has no effect.
                          bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                          fos.flush();
                      }
                      catch (Exception e)
                      {
                          Log.e("GREC", e.getMessage(), e);
                          path = "";
                      }
                  }
                  catch (Exception outer)
                  {
                      outer.printStackTrace();
                  }
                  return path;
              }
              @Override
              protected void onPostExecute(String path)
              {
                  progressDialog.dismiss();
                  if (shouldShare) {
                      CollageActivity.this.showAdThenShare(path);
                  } else if (path.equals("")) {
                      Toast.makeText(CollageActivity.this, "Photo could not be saved.", Toast.LENGTH_LONG).show();
                  } else {
                      CollageActivity.this.showMessage("Photo Saved Successfully.");
                  }
              }
              @Override
              protected void onPreExecute()
              {
                  progressDialog.show();
                  super.onPreExecute();
              }
          }
        new SaveBitmapTask().execute();
    }
    /**
     * Sends the file as an image/png stream with subject and text from resources through a
     * chooser, then closes this screen right away.
     */
    public void shareImage(String localPath)
    {
        Intent share = new Intent("android.intent.action.SEND");
        share.putExtra("android.intent.extra.EMAIL", new String[]{"@gmail.com"});
        share.putExtra("android.intent.extra.SUBJECT", getString(R.string.photo_share_subject));
        share.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.photo_share_message) + "\n\nDownload it by clicking http://play.google.com/store/apps/details?id=" + hostActivity.getPackageName());
        share.setType("image/png");
        share.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + localPath));
        startActivity(Intent.createChooser(share, "Share via..."));
        finish();
    }

    /**
     * Any touch first hides the opacity panel. The action is masked so pointer-down and pointer-up
     * events of any finger index match the cases below. State carries across events through
     * touchMode, the two matrices, startPoint, midPoint, oldSpacing, startAngle and touchValues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        opacityView.setVisibility(View.GONE);
        zoomImageView = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Every drag measures from this snapshot and the first finger's position.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                touchValues = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture; with one finger still down, moves do nothing
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                touchMode = NONE;
                touchValues = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldSpacing = getFingerSpacing(event);
                // A spacing of 10 px or less is too small to divide by reliably, so the gesture
                // stays in drag mode.
                if (oldSpacing > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = ZOOM;
                }

                // Filled even when zoom was not entered, which lets rotation start from the angle
                // measured here.
                touchValues = new float[4];
                touchValues[0] = event.getX(0);
                touchValues[1] = event.getX(1);
                touchValues[2] = event.getY(0);
                touchValues[3] = event.getY(1);
                startAngle = getRotationAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == DRAG) {
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x; // create the transformation in the matrix of points
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy); // apply transformation to the matrix
                }
                else if (touchMode == ZOOM) {
                    // The scale is always taken against the starting spacing; 100 px growing to
                    // 150 px gives 1.5, applied around the midpoint saved at pointer down.
                    float newSpacing = getFingerSpacing(event);
                    if (newSpacing > 10f) {
                        imageMatrix.set(savedMatrix);
                        float scale = (newSpacing / oldSpacing);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    // Rotation is applied on top of the rescaled matrix by the angle turned since
                    // the second finger went down.
                    if ((touchValues != null && event.getPointerCount() == 2)
                            || event.getPointerCount() == 3) {
                        currentAngle = getRotationAngle(event);
                        float newAngle = currentAngle - startAngle;
                        float value[] = new float[9];
                        imageMatrix.getValues(value);
                        float x = value[Matrix.MTRANS_X];
                        float y = value[Matrix.MTRANS_Y];

                        float scale = value[Matrix.MSCALE_X];

                        // rotate around the centre of the image as the matrix places it, turn
                        // included
                        float xAxisShift = scale * (zoomImageView.getWidth() / 2) + value[Matrix.MSKEW_X] * (zoomImageView.getHeight() / 2);
                        float yAxisShift = value[Matrix.MSKEW_Y] * (zoomImageView.getWidth() / 2) + value[Matrix.MSCALE_Y] * (zoomImageView.getHeight() / 2);
                        imageMatrix.postRotate(newAngle, x+ xAxisShift, y+ yAxisShift);
                    }
                }
                break;
            default:
                break;

        }
        zoomImageView.setImageMatrix(imageMatrix);

        // After every event the view is drawn into a fresh RGB_565 bitmap of its own size and kept
        // in zoomSnapshot.
        zoomSnapshot = Bitmap.createBitmap(zoomImageView.getWidth(), zoomImageView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(zoomSnapshot);
        zoomImageView.draw(canvas);

        // Returning true keeps the later events of the gesture coming to this listener.
        return true; // indicate event was handled
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Successful gallery and camera results both go to DrawingActivity; the camera path uses
     * cameraImageUri, with or without a result intent, and marks the capture for the editor the
     * way the home screen does. A DrawingActivity result gives a file path in "PATH" that is
     * loaded into zoomImageView. A cancelled result shows a ready interstitial and closes the
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                ActionConstants.fromCamera = false;
                Intent i = new Intent(this,DrawingActivity.class);
                i.setData(intent.getData());
                startActivityForResult(i,drawingRequestCode);
            } else if (requestCode == cameraRequestCode) {
                ActionConstants.fromCamera = true;
                ActionConstants.capturedImagePath = cameraImagePath;
                Intent i = new Intent(this,DrawingActivity.class);
                i.setData(this.cameraImageUri);
                startActivityForResult(i,drawingRequestCode);
            }
            // after cropping result
            if (requestCode == 203)
            {
                System.gc();
                CropResultBase result = CropImage.getResult(intent);
                if (resultCode == RESULT_OK) {
                    Intent i = new Intent(this,DrawingActivity.class);
                    i.setData(result.getUri());
                    startActivityForResult(i,drawingRequestCode);

                } else if (resultCode == 204) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                if (requestCode == drawingRequestCode) {
                    String path = intent.getStringExtra("PATH");
                    File imgFile = new File(path);
                    // Hands the returned file to the same request chain that onCreate uses for the
                    // default background, this time targeting zoomImageView.
                    RequestBuilder<Drawable> imageRequest = Glide.with(hostActivity).load(imgFile);
                    imageRequest.dontAnimate();
                    imageRequest.into(zoomImageView);
                }
            }
        } else if (resultCode == RESULT_CANCELED && finishOnCancel) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            finish();
        }
    }


    /**
     * Order matters: the database is opened before setupThumbnails at the end, progressDialog
     * before any save, and interstitialAd before loadInterstitialAd or any isLoaded call. Without
     * an "ActionFor" or "crop" extra finish is called, but the method still runs to the end and
     * builds the thumbnails when the database was opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shouldFinish = false;
        hostActivity = this;
        activityContext = this;
        sourcePath =  PreferenceStore.getString(CollageActivity.this,"AKBEDYbcd","");

        // An empty stored path skips opening the database entirely.
        if (!sourcePath.equals("")){
            AppHelper.initEncryptedDatabase(activityContext, database, sourcePath);
            photoRepository =  new DatabaseHelper(this);
            photoRepository.copyDatabaseIfMissing();
        }

        bannerContainer = findViewById(R.id.bottomAddView_lout);
        opacityView = findViewById(R.id.opacity_view);
        blurredBackground = findViewById(R.id.bg_blured_image);
        progressDialog = UiFileUtils.createProgressDialog("Please wait...", hostActivity);
        collageRoot = findViewById(R.id.collage_root);
        progressBar = findViewById(R.id.progress_border);
        thumbnailList = findViewById(R.id.recycler_view);

        opacitySeekBar = findViewById(R.id.opacity_seekbar);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        rootView = findViewById(R.id.rootview);
        toolbar = findViewById(R.id.toolbar);
        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/SansSerif.ttf");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView title = this.toolbar.findViewById(R.id.toolbar_title);
        title.setText("Photo BG Changer");
        title.setTypeface(fontTypeface);
        RequestBuilder<Drawable> backgroundRequest = Glide.with(hostActivity).load(R.drawable.background_1);
        backgroundRequest.dontAnimate();
        backgroundRequest.into(blurredBackground);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.FullSizeBannerID));
        interstitialAd.setAdListener(new AdListener() {
             public void onAdClosed() {
                loadInterstitialAd();
            }
         });
        loadInterstitialAd();
        // The banner is set up only when online; the interstitial above is requested either way.
        if (AppHelper.isNetworkAvailable(hostActivity)) {
            bannerContainer.setVisibility(View.VISIBLE);
            initAds();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        zoomImageView = findViewById(R.id.zoomimageview);
        zoomImageView.setOnTouchListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ActionFor"))
        {
            actionFor = extras.getString("ActionFor");
            // ACTION_CAMERA goes straight to DrawingActivity with the "fileuri" extra, while
            // ACTION_GALLERY opens the picker first.
            if (actionFor.equals(ActionConstants.ACTION_CAMERA))
            {
                String uriString = extras.getString("fileuri");
                Uri fileUri = Uri.parse(uriString);
                Intent i = new Intent(this,DrawingActivity.class);
                i.setData(fileUri);
                startActivityForResult(i,drawingRequestCode);
            }
            else if (actionFor.equals(ActionConstants.ACTION_GALLERY))
            {
                openGallery();
            }
        }
        else if (extras != null && extras.getBoolean("crop"))
        {
            // StickersCreator's traced cut-out is shown like the editor's result.
            RequestBuilder<Drawable> cutOutRequest = Glide.with(hostActivity).load(cropAlongOutline(extras));
            cutOutRequest.dontAnimate();
            cutOutRequest.into(zoomImageView);
        }
        else
        {
            finish();
        }

        if (photoRepository != null) {
            setupThumbnails();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_college_main, menu);
        return true;
    }

    /**
     * Removes the temporary directory under external storage; any exception is only printed, so
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            UiFileUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory() + ActionConstants.IMAGE_DIR), this.activityContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Save and done hide the opacity panel before capture so it stays out of the image, take the
     * root view's drawing cache, and pass it to composeAndSave; done shares afterwards, save shows
     * a message. Every item still reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId())
        {
            case R.id.action_save:
                opacityView.setVisibility(View.GONE);
                rootView.setDrawingCacheEnabled(true);
                Bitmap snapshot = rootView.getDrawingCache();
                composeAndSave(snapshot, "", snapshot.getWidth(), snapshot.getHeight(), false);
                rootView.setDrawingCacheEnabled(false);
                break;
            case R.id.action_done:
                opacityView.setVisibility(View.GONE);
                rootView.setDrawingCacheEnabled(true);
                snapshot = rootView.getDrawingCache();
                composeAndSave(snapshot, "", snapshot.getWidth(), snapshot.getHeight(),true);
                rootView.setDrawingCacheEnabled(false);
                break;
            case R.id.action_addmore_photo:
                showAddPhotoDialog();
                break;
            case R.id.action_opacity:
                opacityView.setVisibility(View.VISIBLE);
                break;
            case android.R.id.home :
                finish();
                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps progress onto view alpha by dividing by 255, so 255 is fully opaque and 128 gives about
     * 0.50.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (this.zoomImageView != null) {
            zoomImageView.setAlpha(progress / 255.0f);
            this.zoomImageView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only request code 123 is handled, and only a non-empty result whose first entry is granted resumes
     * the source saved in pendingSource; anything else does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == 123) {
            if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                return;
            } else {
                if (pendingSource.equals("Take Photo")){
                    openCamera();
                }else if (pendingSource.equals("Choose from Library")){
                    openGallery();
                }

            }
        }
    }

    @Override
    protected void onResume()
    {
        // Checked before super.onResume so a screen flagged to close never becomes interactive
        // again.
        if (CollageActivity.shouldFinish) {
            finish();
        }
        super.onResume();
    }


}
