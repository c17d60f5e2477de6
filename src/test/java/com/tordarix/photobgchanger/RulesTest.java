/*
 * Robolectric tests of the rules under the screens: how the database key is built and how much of
 * it is stored, when the bundled database copy is replaced, when a traced outline counts as
 * closed, which saved photos are listed and how recursive deletion reports its result.
 */
package com.tordarix.photobgchanger;

import static com.tordarix.photobgchanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;

import com.tordarix.photobgchanger.activity.StickersCreator;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.util_.AppHelper;
import com.tordarix.photobgchanger.util_.KeyHelper;
import com.tordarix.photobgchanger.util_.UiFileUtils;
import com.tordarix.photobgchanger.view.SomeView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseHelper;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStoredDatabaseKeyIsTheGeneratedKeyLessItsLast28Characters() {
        // The building blocks are checked by their fixed starts and by the interleaved key's
        // length of 52.
        assertTrue(KeyHelper.buildInterleavedKey().startsWith("AzByCx"));
        assertEquals(52, KeyHelper.buildInterleavedKey().length());
        assertTrue(KeyHelper.buildNumberString(1).startsWith("2468101214"));
        assertTrue(KeyHelper.buildNumberString(2).startsWith("1357911"));

        String key = AppHelper.generateAndStoreKey(Robolectric.buildActivity(Activity.class).get());
        // The full key is 52 + 6 + 15 + 15 = 88 characters, and only its first 60 go into
        // preferences.
        assertEquals(52 + 6 + 15 + 15, key.length());
        assertEquals(key.substring(0, key.length() - 28), PreferenceStore.getString(context, "AKBEDYbcd", ""));
    }

    @Test
    public void aStoredDatabaseVersionOtherThanTheCurrentOneReplacesTheCopy() throws Exception {
        // The first helper copies the bundled BG.db, and its length is the reference for what
        // follows.
        new DatabaseHelper(context);
        File copy = context.getDatabasePath("BG.db");
        long bundled = copy.length();
        try (FileOutputStream out = new FileOutputStream(copy, true)) {
            out.write(new byte[]{1, 2, 3});
        }
        // With the stored version unchanged, a second helper keeps the copy, so the 3 appended
        // bytes stay.
        new DatabaseHelper(context);
        assertEquals(bundled + 3, copy.length());

        PreferenceStore.putInt(context, "DATABASE_VERSION", 2);
        // A stored version of 2 differs from the current one, 3, so the copy is replaced by the
        // bundled file and 3 is stored.
        DatabaseHelper helper = new DatabaseHelper(context);
        assertEquals(bundled, copy.length());
        assertEquals(3, PreferenceStore.getInt(context, "DATABASE_VERSION", 0));
        // The fresh copy yields 4 images for each of types 1 and 2.
        assertEquals(4, helper.loadImages("", 1).size());
        assertEquals(4, helper.loadImages("", 2).size());
    }

    @Test
    public void anOutlineClosesNearItsStartOrWhenLiftedAfterMoreThan12Points() throws Exception {
        device(true);
        StickersCreator creator = start(StickersCreator.class, new Intent());
        SomeView view = creator.findViewById(R.id.someView);
        view.imageUri = android.net.Uri.fromFile(picture("a.png", Color.RED));

        trace(view, 10);
        // trace(view, 10) and a lift at (150, 150) leave the outline open by the rule in the
        // test's name, so no crop starts.
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        view.launchCropActivity();
        assertNull(shadowOf(creator).getNextStartedActivityForResult());

        view.reset();
        trace(view, 9);
        // Fewer points, but a move that ends near the start closes the outline, and the crop
        // screen starts.
        touch(view, MotionEvent.ACTION_MOVE, 22, 21);
        view.launchCropActivity();
        assertNotNull(shadowOf(creator).getNextStartedActivityForResult());
    }

    @Test
    public void savedPhotosAreListedFromTheirFolderOnly() throws Exception {
        device(true);
        assertTrue(AppHelper.listSavedPhotos().isEmpty());
        File saved = picture(ActionConstants.PHOTO_DIR + "/1.png", Color.RED);
        // A picture in the temporary folder is not listed; only the one in the saved-photos folder
        // is.
        picture(ActionConstants.IMAGE_DIR + "/2.png", Color.RED);
        assertEquals(1, AppHelper.listSavedPhotos().size());
        assertEquals(saved.getPath(), AppHelper.listSavedPhotos().get(0));
        UiFileUtils.deleteRecursive(saved.getParentFile(), context);
        // With a plain file where the folder should be, nothing is listed.
        picture(ActionConstants.PHOTO_DIR, Color.RED);
        assertTrue(AppHelper.listSavedPhotos().isEmpty());
    }

    @Test
    public void deleteRecursiveRemovesAFolderWithAllItHolds() throws Exception {
        device(true);
        File folder = new File(Environment.getExternalStorageDirectory(), "tree");
        picture("tree/a.png", Color.RED);
        picture("tree/sub/b.png", Color.RED);
        assertTrue(UiFileUtils.deleteRecursive(folder, context));
        assertFalse(folder.exists());
        // Deleting something already gone returns false, and a single file is deleted just as a
        // folder is.
        assertFalse(UiFileUtils.deleteRecursive(folder, context));
        File file = picture("c.png", Color.RED);
        assertTrue(UiFileUtils.deleteRecursive(file, context));
        assertFalse(file.exists());
    }
}
