/*
 * Robolectric tests of the collage screen, each starting from the state that openCollage builds.
 * The screen, opened with the camera extras, has already asked for the editor, and that request is
 * kept in edit. Tests that need a cut-out answer it through returnFromEditor, then check the
 * thumbnails, gestures, opacity, saving, sharing, the add-more dialog and the cleanup.
 */
package com.tordarix.photobgchanger;

import static com.tordarix.photobgchanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordarix.photobgchanger.activity.CollageActivity;
import com.tordarix.photobgchanger.activity.MyPhotoActivity;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.util_.AppHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    private ActivityController<CollageActivity> controller;
    private CollageActivity collage;
    private Intent edit;
    private ImageView cutOut;

    /** Opens the collage screen as the home screen's camera does, with the editor's request out. */
    @Before
    public void openCollage() throws Exception {
        device(true);
        // Stores the database key here, as the home screen does when it opens, since the collage
        // screen is started without it.
        AppHelper.generateAndStoreKey(Robolectric.buildActivity(Activity.class).get());
        Uri captured = Uri.fromFile(picture("PhotoBGChangerCamera/PhotoBGChanger_capture.jpg", Color.RED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("ActionFor", ActionConstants.ACTION_CAMERA).putExtra("fileuri", captured.toString());
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        collage = controller.get();
        idle();
        edit = shadowOf(collage).getNextStartedActivityForResult().intent;
        cutOut = collage.findViewById(R.id.zoomimageview);
    }

    /**
     * Plays the editor's part: writes a yellow PNG into the temporary folder and returns its path
     * in the PATH extra with RESULT_OK, as the editor's own save does in EditorTest, then waits
     * until the cut-out view has a drawable.
     */
    private void returnFromEditor() throws Exception {
        File saved = picture(ActionConstants.IMAGE_DIR + "/cutout.png", Color.YELLOW);
        shadowOf(collage).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PATH", saved.getPath()));
        waitFor(() -> cutOut.getDrawable() != null);
    }

    @Test
    public void showsTheCutOutOverTheBackgroundsOfTheBundledDatabase() throws Exception {
        // Before a cut-out arrives, the bottom banner holder already has its one child but stays
        // hidden.
        FrameLayout banner = collage.findViewById(R.id.bottomAddView_lout);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        returnFromEditor();
        RecyclerView thumbnails = collage.findViewById(R.id.recycler_view);
        // Four thumbnails, the same count that the bundled database gives for each image type in
        // RulesTest.
        assertEquals(4, thumbnails.getAdapter().getItemCount());
        thumbnails.getChildAt(1).performClick();
        ImageView background = collage.findViewById(R.id.bg_blured_image);
        // Tapping the second thumbnail fills the background view with a bitmap 360 pixels wide
        // whose corner pixel is this colour.
        assertEquals(0xFF66BB6A, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(360, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        // The cross on the first thumbnail removes it from the list, so the count drops from 4 to
        // 3.
        thumbnails.getChildAt(0).findViewById(R.id.crossimage).performClick();
        assertEquals(3, thumbnails.getAdapter().getItemCount());
    }

    @Test
    public void oneFingerDragsTwoFingersZoomAndRotate() throws Exception {
        returnFromEditor();
        dragZoomAndRotate(cutOut);
    }

    @Test
    public void theOpacitySliderFadesTheCutOut() {
        // No cut-out is returned in this test; the slider acts on the view as it stands.
        View panel = collage.findViewById(R.id.opacity_view);
        assertEquals(View.GONE, panel.getVisibility());
        menu(collage, R.id.action_opacity);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((SeekBar) collage.findViewById(R.id.opacity_seekbar)).setProgress(51);
        assertEquals(0.2f, cutOut.getAlpha(), 0.001f);
    }

    @Test
    public void saveWritesAPngThatMyPhotosLists() throws Exception {
        returnFromEditor();
        menu(collage, R.id.action_save);
        // The save is not checked until the message view exists, since the message may appear
        // after the menu call returns.
        waitFor(() -> dialog().findViewById(R.id.message) != null);
        Dialog message = dialog();
        assertEquals("Photo Saved Successfully.", ((TextView) message.findViewById(R.id.message)).getText().toString());
        // Exactly one picture lands in the saved-photos folder, and it decodes as an image.
        assertEquals(1, AppHelper.listSavedPhotos().size());
        assertNotNull(BitmapFactory.decodeFile(AppHelper.listSavedPhotos().get(0)));
        // Closing the message also finishes the collage screen.
        message.findViewById(R.id.cancel).performClick();
        assertTrue(collage.isFinishing());

        MyPhotoActivity photos = start(MyPhotoActivity.class, null);
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void doneSavesAndShares() throws Exception {
        returnFromEditor();
        menu(collage, R.id.action_done);
        // The editor's intent stays among the started ones; the share is the one started last.
        waitFor(() -> Intent.ACTION_CHOOSER.equals(shadowOf(collage).peekNextStartedActivity().getAction()));
        Intent share = shadowOf(collage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Done shares the saved picture as a PNG through a chooser, with the stream pointing into
        // the saved-photos folder rather than the temporary one.
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().contains(ActionConstants.PHOTO_DIR + "/"));
        assertNotNull(BitmapFactory.decodeFile(stream.getPath()));
        assertTrue(collage.isFinishing());
    }

    @Test
    public void theAddMorePhotoDialogOpensGalleryCameraOrCloses() throws Exception {
        menu(collage, R.id.action_addmore_photo);
        // Gallery starts a chooser for a result, and the chooser wraps a GET_CONTENT pick.
        dialog().findViewById(R.id.Gallery_lout).performClick();
        Intent pick = shadowOf(collage).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        menu(collage, R.id.action_addmore_photo);
        dialog().findViewById(R.id.Camera_lout).performClick();
        Intent capture = shadowOf(collage).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result carries no data, so the new camera picture is written to the fixed
        // capture path first; the editor request that follows must show it green.
        picture("PhotoBGChangerCamera/PhotoBGChanger_capture.jpg", Color.GREEN);
        shadowOf(collage).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Color.GREEN, editorPixel(shadowOf(collage).getNextStartedActivityForResult().intent));

        menu(collage, R.id.action_addmore_photo);
        dialog().findViewById(R.id.Cancel_lout).performClick();
        assertTrue(collage.isFinishing());
    }

    @Test
    public void aCancelledResultClosesTheScreenAndLeavingDeletesTheTemporaryFolder() throws Exception {
        File temporary = picture(ActionConstants.IMAGE_DIR + "/left.png", Color.RED).getParentFile();
        shadowOf(collage).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertTrue(collage.isFinishing());
        // Destroying the screen removes the temporary folder with the picture in it, but leaves
        // the camera folder that openCollage filled.
        controller.pause().stop().destroy();
        assertFalse(temporary.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoBGChangerCamera").exists());
    }
}
