/*
 * Robolectric tests of the home screen. home(granted) sets the device's permission state before
 * starting it. The tests follow its buttons into the camera, gallery, My Photos, store and share
 * intents, and carry the camera and gallery results through the collage screen to the editor
 * request, checking with editorPixel that the picture arrives. The last tests cover the exit
 * dialog and the permission prompt.
 */
package com.tordarix.photobgchanger;

import static com.tordarix.photobgchanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordarix.photobgchanger.activity.CollageActivity;
import com.tordarix.photobgchanger.activity.DrawingActivity;
import com.tordarix.photobgchanger.activity.FirstActivity;
import com.tordarix.photobgchanger.activity.MyPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private FirstActivity home(boolean granted) throws Exception {
        device(granted);
        return start(FirstActivity.class, null);
    }

    @Test
    public void opensWithTitleBannersAndTheStoredDatabaseKey() throws Exception {
        FirstActivity home = home(true);
        assertEquals("Photo BG Changer", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(1, ((FrameLayout) home.findViewById(R.id.topAddView_lout)).getChildCount());
        assertEquals(1, ((FrameLayout) home.findViewById(R.id.bottomAddView_lout)).getChildCount());
        assertNotNull(withText(home.getWindow().getDecorView(), "My Photos"));
        // 60 characters: the generated key is 52 + 6 + 15 + 15 = 88 long, and the stored copy
        // drops its last 28, as RulesTest checks.
        assertEquals(60, PreferenceStore.getString(home, "AKBEDYbcd", "").length());
    }

    @Test
    public void cameraCapturesIntoTheProviderAndTheResultReachesTheEditor() throws Exception {
        FirstActivity home = home(true);
        home.findViewById(R.id.camera_action).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a Uri of the app's file provider, not into a plain file Uri.
        assertEquals("com.tordarix.photobgchanger.provider", output.getAuthority());

        // The result intent is empty; the picture itself is read from this file, which is written
        // before the result is delivered.
        picture("PhotoBGChangerCamera/PhotoBGChanger_capture.jpg", Color.RED);
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The home screen starts the collage screen only after handling the result, so the test
        // waits for a started intent with a component.
        waitFor(() -> shadowOf(home).peekNextStartedActivity().getComponent() != null);
        // The collage screen is started from the very intent that the home screen sent.
        CollageActivity collage = start(CollageActivity.class, shadowOf(home).getNextStartedActivity());
        Intent edit = shadowOf(collage).getNextStartedActivityForResult().intent;
        assertEquals(DrawingActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the provider Uri handed to the camera, and its picture is the red
        // one written above.
        assertEquals(output, edit.getData());
        assertEquals(Color.RED, editorPixel(edit));

        // Adding a photo from the collage screen goes through a chooser, and the content Uri it
        // returns also reaches the editor.
        menu(collage, R.id.action_addmore_photo);
        dialog().findViewById(R.id.Gallery_lout).performClick();
        Intent chooser = shadowOf(collage).getNextStartedActivityForResult().intent;
        Uri picked = contentUri(picture("picked.png", Color.BLUE));
        shadowOf(collage).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Color.BLUE, editorPixel(shadowOf(collage).getNextStartedActivityForResult().intent));
    }

    @Test
    public void galleryOpensThePickerAndThePickReachesTheEditor() throws Exception {
        FirstActivity home = home(true);
        // The gallery button starts the collage screen first, which in turn opens the picker for a
        // result.
        home.findViewById(R.id.gallery_action).performClick();
        CollageActivity collage = start(CollageActivity.class, shadowOf(home).getNextStartedActivity());
        Intent chooser = shadowOf(collage).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = contentUri(picture("picked.png", Color.BLUE));
        shadowOf(collage).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(collage).getNextStartedActivityForResult().intent;
        // The editor gets the picked Uri unchanged.
        assertEquals(picked, edit.getData());
        assertEquals(Color.BLUE, editorPixel(edit));
        // A pick from a documents provider, which reports no file path, is read through it.
        assertEquals(Color.GREEN, editorPixel(new Intent(edit).setData(contentUri(DOCUMENTS, picture("document.png", Color.GREEN)))));
    }

    @Test
    public void myPhotosMoreAppsAndShareStartTheirScreens() throws Exception {
        FirstActivity home = home(true);
        home.findViewById(R.id.myphoto_lout).performClick();
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.moreapps).performClick();
        Intent developer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, developer.getAction());
        // More apps opens a market search; share app sends plain text that ends in the app's store
        // details id.
        assertEquals("market://search?q=pub:Sample+Studio+Apps", developer.getDataString());
        menu(home, R.id.action_shareapp);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.tordarix.photobgchanger"));
    }

    @Test
    public void backShowsTheExitDialog() throws Exception {
        FirstActivity home = home(true);
        home.onBackPressed();
        Dialog exit = dialog();
        exit.findViewById(R.id.no).performClick();
        // No only dismisses the dialog; the screen stays open.
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog().findViewById(R.id.rateus).performClick();
        // Rate us opens the app's market details page.
        assertEquals("market://details?id=com.tordarix.photobgchanger", shadowOf(home).getNextStartedActivity().getDataString());

        home.onBackPressed();
        dialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void deniedPermissionsShowASnackbarAndGrantedOnesResumeTheAction() throws Exception {
        device(false);
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity home = controller.get();
        home.findViewById(R.id.myphoto_lout).performClick();
        // My Photos needs permissions, so the tap asks for three of them instead of opening the
        // screen.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // The request goes out as a started activity carrying the permission-request action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        int denied = PackageManager.PERMISSION_DENIED;
        // All three denied under request code 200 brings up the snackbar text below.
        home.onRequestPermissionsResult(200, asked, new int[]{denied, denied, denied});
        idle();
        assertNotNull(withText(home.getWindow().getDecorView(), "Permission Denied, You cannot access sd card and camera."));

        // The prompt outlives a rotation of the screen behind it.
        home = controller.recreate().get();
        // Results of 0 are PERMISSION_GRANTED, and the rebuilt screen still resumes the My Photos
        // action that was waiting.
        home.onRequestPermissionsResult(200, asked, new int[]{0, 0, 0});
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
