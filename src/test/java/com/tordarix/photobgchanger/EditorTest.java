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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private DrawingActivity editor;
    private BitmapCanvasView canvas;

    @Before
    public void openEditorOnARedPicture() throws Exception {
        device(true);
        ActionConstants.fromCamera = false;
        Intent intent = new Intent().setData(Uri.fromFile(picture("red.png", Color.RED)));
        editor = start(DrawingActivity.class, intent);
        canvas = editor.findViewById(R.id.custom_view);
    }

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
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
    }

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

    /** Whether anything but the red picture shows in the text's box. */
    private boolean textShows(int x, int y) {
        Bitmap shown = render(canvas);
        for (int i = x; i < x + 30; i++) {
            for (int j = y - 8; j < y; j++) {
                if (shown.getPixel(i, j) != Color.RED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void strokeEraseUndoAndRedo() {
        assertEquals(Color.RED, pixel(120, 60));
        stroke(60);
        assertEquals(Color.BLACK, pixel(120, 60));
        menu(editor, R.id.action_undo);
        assertEquals(Color.RED, pixel(120, 60));
        menu(editor, R.id.action_redo);
        assertEquals(Color.BLACK, pixel(120, 60));
        menu(editor, R.id.action_erase);
        assertEquals(Color.RED, pixel(120, 60));
    }

    @Test
    public void undoAndRedoFollowTheOrderOfStrokesAndTexts() {
        stroke(60);
        text("Hi", 100, 200);
        assertTrue(textShows(100, 200));
        canvas.undo();
        assertFalse(textShows(100, 200));
        assertEquals(Color.BLACK, pixel(120, 60));
        canvas.undo();
        assertEquals(Color.RED, pixel(120, 60));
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
        assertEquals(30f, canvas.getLastBrushSize(), 0.01f);

        menu(editor, R.id.action_color);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        assertEquals(0, Color.alpha(pixel(120, 60)));
    }

    @Test
    public void saveWritesAPngWithBlackMadeTransparentAndReturnsItsPath() {
        stroke(60);
        menu(editor, R.id.action_save);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = shadowOf(editor).getResultIntent().getStringExtra("PATH");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(0, Color.alpha(saved.getPixel(120, 60)));
        assertEquals(Color.RED, saved.getPixel(120, 200));
        assertTrue(path.contains(ActionConstants.IMAGE_DIR));
    }
}
