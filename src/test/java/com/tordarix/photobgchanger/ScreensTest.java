/*
 * Drives the app's screens under Robolectric against one fully green 100 px PNG that is saved in
 * the photo folder before each test. Each test starts a screen with the shared helpers, waits on
 * the main looper until its picture has loaded, and then acts as a user would through clicks,
 * touches, menu picks and activity results. It checks the outcome through the next started intent,
 * the image matrix, rendered pixels, the result intent or the files on storage. The two cropper
 * tests share a helper that opens the cropper on the gallery and hands back a content Uri for the
 * saved picture.
 */
package com.tordarix.photobgchanger;

import static com.tordarix.photobgchanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordarix.photobgchanger.activity.CollageActivity;
import com.tordarix.photobgchanger.activity.Material_Activity;
import com.tordarix.photobgchanger.activity.MyPhotoActivity;
import com.tordarix.photobgchanger.activity.PreviewActivity;
import com.tordarix.photobgchanger.activity.StickersCreator;
import com.tordarix.photobgchanger.activity.ZoomActivity;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.view.SomeView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The picture written before each test; tests compare paths with it, and the delete test
     * checks that it is gone.
     */
    private File saved;

    @Before
    public void aSavedPicture() throws Exception {
        // Grants the storage and camera permissions, so screens that list the photo folder can
        // read it, and clears FileProvider's cached roots so this test's storage is used.
        device(true);
        // Written under external storage as PHOTO_DIR/1.png and filled with GREEN, so any sampled
        // pixel of its thumbnail or view should read GREEN.
        saved = picture(ActionConstants.PHOTO_DIR + "/1.png", Color.GREEN);
    }

    /**
     * The viewers read the picture to show from the "ImagePath" extra, as a path string.
     */
    private static Intent showing(Class<?> screen, File picture) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ImagePath", picture.getPath());
    }

    @Test
    public void myPhotosShowsThumbnailsOpensAndDeletes() throws Exception {
        MyPhotoActivity photos = start(MyPhotoActivity.class, null);
        RecyclerView grid = photos.findViewById(R.id.my_recycler_view);
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.ivItemGridImage);
        // The thumbnail decodes off the main thread; a GREEN pixel at (5, 5) shows that the saved
        // file, and not a placeholder, was loaded.
        waitFor(() -> ((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5) == Color.GREEN);
        thumbnail.performClick();
        // Tapping a thumbnail must open the zoom screen on the same path.
        Intent zoom = shadowOf(photos).getNextStartedActivity();
        assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(saved.getPath(), zoom.getStringExtra("ImagePath"));

        // The delete icon asks first; confirming, then idling, lets the file be removed and the
        // adapter be emptied before the checks.
        grid.getChildAt(0).findViewById(R.id.deleteicon).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void zoomShowsThePictureZoomsPansAndShares() throws Exception {
        ZoomActivity zoom = start(ZoomActivity.class, showing(ZoomActivity.class, saved));
        ImageView image = zoom.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 130, 110);
        // One finger moved from (100, 100) to (130, 110) must shift the image by exactly the 30 px
        // of horizontal travel.
        assertEquals(30f, matrix(image)[Matrix.MTRANS_X], 0.01f);
        // The second finger starts 100 px from the first; the moves spread them to 280 px apart,
        // and the check only requires the scale to pass 1.2.
        touch(image, MotionEvent.ACTION_POINTER_DOWN, 20, 110, 120, 110);
        for (int x = 200; x <= 300; x += 20) {
            touch(image, MotionEvent.ACTION_MOVE, 20, 110, x, 110);
        }
        assertTrue(matrix(image)[Matrix.MSCALE_X] > 1.2f);

        menu(zoom, R.id.action_done);
        Intent chooser = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + saved.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.tordarix.photobgchanger"));
    }

    @Test
    public void previewShowsThePictureAndMovesZoomsAndRotatesIt() throws Exception {
        PreviewActivity preview = start(PreviewActivity.class, showing(PreviewActivity.class, saved));
        ImageView image = preview.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        // Checks a 50, 20 px drag, then a pinch to scale 2, then a turn that gives the matrix a
        // non-zero skew.
        dragZoomAndRotate(image);
    }

    /** The cropper, opened on the gallery, with the saved picture picked. */
    private StickersCreator cropperWithThePick() {
        // ActionFor set to the gallery makes the cropper start a pick for a result as soon as it
        // opens.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), StickersCreator.class).putExtra("ActionFor", ActionConstants.ACTION_GALLERY);
        StickersCreator creator = start(StickersCreator.class, pick);
        Intent picker = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The test provider behind this Uri reports the file's path in "_data" and serves its
        // bytes.
        shadowOf(creator).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contentUri(saved)));
        return creator;
    }

    @Test
    public void stickersCreatorShowsThePickOrTheCaptureAndCropsOnlyAClosedOutline() throws Exception {
        StickersCreator creator = cropperWithThePick();
        SomeView view = creator.findViewById(R.id.someView);
        // A GREEN pixel near the corner shows that the picked picture is drawn on the view.
        assertEquals(Color.GREEN, render(view).getPixel(10, 10));

        creator.findViewById(R.id.btnCrop).performClick();
        // With nothing traced, crop starts no screen.
        assertNull(shadowOf(creator).getNextStartedActivityForResult());
        // The finger goes from (20, 20) through 12 moves to (140, 80) and lifts at (150, 150);
        // clearing then drops that outline, so the second crop also starts nothing.
        trace(view, 12);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        creator.findViewById(R.id.btnClear).performClick();
        creator.findViewById(R.id.btnCrop).performClick();
        assertNull(shadowOf(creator).getNextStartedActivityForResult());

        creator.findViewById(R.id.BtnCapture).performClick();
        // The capture intent must name a file to write to in EXTRA_OUTPUT.
        Intent capture = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String output = capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
        // picture() prefixes the storage directory, so the storage prefix is cut off the output
        // path and a YELLOW photo is written where the camera would put it.
        picture(output.substring(Environment.getExternalStorageDirectory().getPath().length()), Color.YELLOW);
        // The camera returns no data; the screen must stay open and show the photo at its own
        // output Uri.
        shadowOf(creator).receiveResult(capture, Activity.RESULT_OK, null);
        assertFalse(creator.isFinishing());
        // Robolectric's ImageDecoder reads no pixels through a file descriptor: the photo's Uri tells.
        assertEquals(Uri.fromFile(new File(output)), view.imageUri);
        creator.findViewById(R.id.btnChoosefromLib).performClick();
        Intent picker = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A pick whose provider reports no file keeps the photo that is there.
        shadowOf(creator).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.provider/1")));
        assertEquals(Uri.fromFile(new File(output)), view.imageUri);
    }

    @Test
    public void cropShowsTheTracedOutlineCutOutInTheCollage() throws Exception {
        StickersCreator creator = cropperWithThePick();
        SomeView view = creator.findViewById(R.id.someView);
        trace(view, 12);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        creator.findViewById(R.id.btnCrop).performClick();
        Intent crop = shadowOf(creator).getNextStartedActivityForResult().intent;
        CollageActivity collage = start(CollageActivity.class, crop);
        ImageView cutOut = collage.findViewById(R.id.zoomimageview);
        waitFor(() -> cutOut.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) cutOut.getDrawable()).getBitmap();
        // The 100 px picture was stretched by the ratios; the traced triangle on the screen is
        // (20, 20), (140, 80), (150, 150).
        float wide = shown.getWidth() / 100f / crop.getFloatExtra("widthratio", 0);
        float high = shown.getHeight() / 100f / crop.getFloatExtra("heightratio", 0);
        // (103, 83) lies between the edges y = x / 2 + 10 and y = x (61.5 < 83 < 103), so it is
        // inside the triangle and keeps the picture's GREEN.
        assertEquals(Color.GREEN, shown.getPixel((int) (103 * wide), (int) (83 * high)));
        // (20, 150) lies far beyond the edge y = x, outside the outline, so it is cut out to full
        // transparency.
        assertEquals(0, Color.alpha(shown.getPixel((int) (20 * wide), (int) (150 * high))));
        assertFalse(collage.isFinishing());
    }

    @Test
    public void theCategoryDrawerSwitchesTheGridWhoseItemIsReturned() throws Exception {
        Material_Activity stickers = start(Material_Activity.class, null);
        DrawerLayout drawer = stickers.findViewById(R.id.drawer);
        View screen = stickers.getWindow().getDecorView();
        // An offscreen canvas: each wait draws the decor view into it, so drawing runs along with
        // the looper while the drawer opens and closes.
        Canvas frames = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            screen.draw(frames);
            return drawer.isDrawerOpen(Gravity.START);
        });
        NavigationView categories = stickers.findViewById(R.id.navigation_view);
        // Choosing the bell category switches the grid and closes the drawer.
        categories.getMenu().performIdentifierAction(R.id.action_bell, 0);
        waitFor(() -> {
            screen.draw(frames);
            return !drawer.isDrawerOpen(Gravity.START);
        });
        Toolbar toolbar = stickers.findViewById(R.id.toolbar);
        // The toolbar's image button opens the drawer again, which shows that the navigation
        // toggle still works after a pick.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitFor(() -> {
            screen.draw(frames);
            return drawer.isDrawerOpen(Gravity.START);
        });

        RecyclerView grid = stickers.findViewById(R.id.card_recycler_view);
        ImageView bell = grid.getChildAt(0).findViewById(R.id.imagethumb);
        waitFor(() -> bell.getDrawable() != null);
        // Tapping the first bell item finishes the screen with RESULT_OK and a local drawable:
        // IsLocal_Image is true, Image is R.drawable.bell and Image_Url is empty.
        bell.performClick();
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        Intent result = shadowOf(stickers).getResultIntent();
        assertTrue(result.getBooleanExtra("IsLocal_Image", false));
        assertEquals(R.drawable.bell, result.getIntExtra("Image", 0));
        assertEquals("", result.getStringExtra("Image_Url"));
    }
}
