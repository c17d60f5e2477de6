/*
 * Robolectric tests of the drawing editor opened on an all-blue picture. The helpers act as a user
 * would, drawing strokes, adding texts through the dialog and a touch, and saving, then read the
 * result back from the rendered canvas or the saved file. The tests cover the shared undo and redo
 * history, the brush and colour dialogs and the saved PNG.
 */
package com.tordarix.photobgchanger;

import static com.tordarix.photobgchanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.tordarix.photobgchanger.activity.DrawingActivity;
import com.tordarix.photobgchanger.bgremove.BitmapCanvasView;
import com.tordarix.photobgchanger.util_.ActionConstants;

import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private DrawingActivity editor;
    private BitmapCanvasView canvas;

    @Before
    public void openEditorOnABluePicture() throws Exception {
        device(true);
        // fromCamera is static and outlives earlier tests; clearing it makes the editor load the
        // picture from the intent's Uri rather than from capturedImagePath.
        ActionConstants.fromCamera = false;
        Intent intent = new Intent().setData(Uri.fromFile(picture("blue.png", Color.BLUE)));
        editor = start(DrawingActivity.class, intent);
        canvas = editor.findViewById(R.id.custom_view);
    }

    /**
     * Down, two moves and up along one row, so pixel (120, y) lies on the drawn line.
     */
    private void stroke(float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, 40, y);
        touch(canvas, MotionEvent.ACTION_MOVE, 120, y);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, y);
        touch(canvas, MotionEvent.ACTION_UP, 200, y);
    }

    private void text(String text, float x, float y) {
        menu(editor, R.id.action_add_text);
        AlertDialog dialog = (AlertDialog) dialog();
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The text is only placed by the touch that follows the dialog, at that touch's point.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
    }

    /**
     * Depth-first search for the first EditText under root, returning null when there is none.
     */
    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int pixel(int x, int y) {
        return render(canvas).getPixel(x, y);
    }

    /** Whether anything but the blue picture shows in the text's box. */
    private boolean textShows(int x, int y) {
        return inTextBox(render(canvas), x, y, shown -> shown != Color.BLUE);
    }

    /**
     * Scans the 30 by 8 block with columns x to x + 29 and rows y - 8 to y - 1, and stops at the
     * first pixel that passes the test.
     */
    private static boolean inTextBox(Bitmap bitmap, int x, int y, IntPredicate test) {
        for (int i = x; i < x + 30; i++) {
            for (int j = y - 8; j < y; j++) {
                if (test.test(bitmap.getPixel(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Bitmap save() {
        menu(editor, R.id.action_save);
        // Reads back the file whose path the editor put in its result.
        return BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("PATH"));
    }

    @Test
    public void strokeEraseUndoAndRedo() {
        assertEquals(Color.BLUE, pixel(120, 60));
        stroke(60);
        // Strokes draw black by default.
        assertEquals(Color.BLACK, pixel(120, 60));
        menu(editor, R.id.action_undo);
        assertEquals(Color.BLUE, pixel(120, 60));
        menu(editor, R.id.action_redo);
        assertEquals(Color.BLACK, pixel(120, 60));
        // Erase removes the stroke, bringing the blue back.
        menu(editor, R.id.action_erase);
        assertEquals(Color.BLUE, pixel(120, 60));
    }

    @Test
    public void undoAndRedoFollowTheOrderOfStrokesAndTexts() {
        stroke(60);
        text("Hi", 100, 200);
        assertTrue(textShows(100, 200));
        // Strokes and texts share one history: the first undo takes back only the text added last,
        // and the second takes back the stroke.
        canvas.undo();
        assertFalse(textShows(100, 200));
        assertEquals(Color.BLACK, pixel(120, 60));
        canvas.undo();
        assertEquals(Color.BLUE, pixel(120, 60));
        // Redo replays in the same order, the stroke first and the text only on the second call.
        canvas.redo();
        assertEquals(Color.BLACK, pixel(120, 60));
        assertFalse(textShows(100, 200));
        canvas.redo();
        assertTrue(textShows(100, 200));
    }

    @Test
    public void theTextDialogPlacesTheTextAtTheNextTouch() {
        View touchSign = editor.findViewById(R.id.touch_sign);
        menu(editor, R.id.action_add_text);
        AlertDialog dialog = (AlertDialog) dialog();
        findEdit(dialog.getWindow().getDecorView()).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After Ok the touch sign shows, and nothing is drawn until the canvas is touched.
        assertEquals(View.VISIBLE, touchSign.getVisibility());
        assertFalse(textShows(100, 200));
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 200);
        assertEquals(View.GONE, touchSign.getVisibility());
        assertTrue(textShows(100, 200));
    }

    @Test
    public void theBrushAndColourDialogsReachTheCanvas() {
        menu(editor, R.id.action_brush);
        AlertDialog brush = (AlertDialog) dialog();
        ((SeekBar) brush.findViewById(R.id.seek_bar_brush_size)).setProgress(30);
        brush.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Seek bar progress 30 becomes a brush size of 30.
        assertEquals(30f, canvas.getLastBrushSize(), 0.01f);

        menu(editor, R.id.action_color);
        // The third item of the colour list gives red strokes and red text, as the checks below
        // show.
        shadowOf((AlertDialog) dialog()).clickOnItem(2);
        assertEquals(Color.BLUE, pixel(120, 60));
        stroke(60);
        text("Hi", 100, 200);
        assertEquals(Color.RED, pixel(120, 60));
        assertTrue(inTextBox(render(canvas), 100, 200, shown -> shown == Color.RED));
        // Red survives saving, since only black is made transparent.
        Bitmap saved = save();
        assertEquals(Color.RED, saved.getPixel(120, 60));
        assertTrue(inTextBox(saved, 100, 200, shown -> shown == Color.RED));

        // A turn of the phone brings the open dialog back without the editor's listener.
        menu(editor, R.id.action_brush);
        // The test passes as long as Ok on the rebuilt dialog does not throw.
        editor.recreate();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void saveWritesAPngWithBlackMadeTransparentAndReturnsItsPath() {
        text("Hi", 100, 200);
        stroke(60);
        // Undo then redo leaves both the text and the stroke in place for the save.
        canvas.undo();
        canvas.redo();
        Bitmap saved = save();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The black stroke comes out fully transparent, while the text and the untouched blue at
        // (120, 300) keep their colours.
        assertEquals(0, Color.alpha(saved.getPixel(120, 60)));
        assertTrue(inTextBox(saved, 100, 200, shown -> shown != Color.BLUE));
        assertEquals(Color.BLUE, saved.getPixel(120, 300));
        // The returned path points into the temporary folder that the collage screen reads and
        // later deletes.
        assertTrue(shadowOf(editor).getResultIntent().getStringExtra("PATH").contains(ActionConstants.IMAGE_DIR));
    }
}
