/*
 * Lets the user paint strokes and place text over a picture, undo and redo them, and save the
 * picture as a PNG with pure black pixels made transparent. setImageSource stores the Uri, the
 * target size and the text input container; onSizeChanged then decodes a scaled, EXIF-rotated,
 * mutable copy into drawnBitmap, with bitmapCanvas drawing into it. Touches build strokes that are
 * burned into that bitmap and recorded with their color and width, while a tap after showTextInput
 * places a TextItem instead. undoHistory keeps one marker per action, so undo can reload a clean
 * bitmap and replay what remains.
 */
package com.tordarix.photobgchanger.bgremove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.ActionConstants;
import com.tordarix.photobgchanger.util_.UiFileUtils;
import com.tordarix.photobgchanger.util_.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapCanvasView extends AppCompatImageView {

    private static final String LOG_TAG = BitmapCanvasView.class.getSimpleName();
    /**
     * Display density cut to an int, so 2.625 becomes 2; addTextAt multiplies brushSize by it to
     * get the text size.
     */
    private int density = (int) getResources().getDisplayMetrics().density;
    /**
     * The mutable working image that strokes and text are burned into; loadBitmap replaces it with
     * a fresh decode each time.
     */
    private Bitmap drawnBitmap;
    Bitmap transparentBackground;

    /**
     * Draws into drawnBitmap and is recreated together with it in loadBitmap.
     */
    private Canvas bitmapCanvas;
    private Path currentPath;
    private Paint brushPaint;
    private Paint textPaint;
    /**
     * Color and pixel width of each finished stroke, keyed by its Path object and filled in
     * touchUp, so strokes keep their own look when replayed after the brush changes.
     */
    private HashMap<Path, Integer> pathColors;
    private HashMap<Path, Float> pathSizes;

    private List<TextItem> textItems;
    /**
     * One marker per action in order, 0 for a stroke and 1 for a text, telling undo whether to pop
     * undoPaths or textItems.
     */
    private List<Integer> undoHistory;
    private List<TextItem> redoTextItems;
    /**
     * Markers of undone actions, read from the end by redo; a new stroke clears it together with
     * redoPaths and redoTextItems.
     */
    private List<Integer> redoHistory;
    private Uri imageUri;
    /**
     * Set by showTextInput; the next tap places this text and leaves text mode.
     */
    private String pendingText = "";
    private boolean textMode = false;
    private int imageWidth;
    private int imageHeight;
    /**
     * Kept in pixels; initialize and setBrushSize convert from dp.
     */
    private float brushSize;
    private int paintColor;
    /**
     * Last point accepted into the smoothed curve, used as the next quadratic control point.
     */
    private float lastX;
    private float lastY;
    private List<Path> undoPaths;
    private List<Path> redoPaths;
    /**
     * Shown by showTextInput and hidden once the text is placed; it comes from setImageSource,
     * which has to run first.
     */
    private RelativeLayout textInputContainer;


    public BitmapCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the request.
     * Example: a 4000x3000 picture and a 1000x750 request give halves 2000 and 1500; the loop goes
     * 1 to 2 to 4 and stops because 1500/4 is below 750, so it returns 4 and the decode is
     * 1000x750. A picture already within the request keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the file at path, or, when the provider reports no file (as a documents provider
     * does), the Uri's own stream.
     */
    private Bitmap decodePicture(String path, Uri uri, BitmapFactory.Options options) {
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decodeScaledBitmap(Uri uri, int reqWidth, int reqHeight, int orientation) {
        // From the camera the stored capture path is used; otherwise UriUtils resolves the Uri to
        // a file path, and a null result sends decodePicture to the Uri stream.
        String path = ActionConstants.fromCamera ? !ActionConstants.capturedImagePath.equals("") ? ActionConstants.capturedImagePath : "" : UriUtils.getPath(getContext(), uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds only fills outWidth and outHeight, which size the
        // subsampling for the second, real decode.
        options.inJustDecodeBounds = true;
        decodePicture(path, uri, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap decoded = decodePicture(path, uri, options);
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        // The scale maps the decoded width onto reqWidth, and createBitmap applies the turn and
        // the scale in one step. Example: a 1000x750 decode with reqWidth 500 and
        // ORIENTATION_ROTATE_90 scales by 500/750, so the turned result is 500 wide and about 667
        // tall.
        float scale = ((float) reqWidth) / ((float) width);
        Matrix matrix = new Matrix();
        // The 90 and 270 degree turns swap the sides, so the scale comes from the height.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90.0f);
            scale = ((float) reqWidth) / ((float) height);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180.0f);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270.0f);
            scale = ((float) reqWidth) / ((float) height);
        }
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, false);
    }

    /**
     * Reads the pixels once, then writes them into a mutable ARGB_8888 copy in which each pixel
     * exactly equal to pColor is fully transparent; the passed bitmap itself is not changed. With
     * Color.BLACK only opaque 0xFF000000 matches, so a near-black 0xFF010101 stays.
     */
    private static Bitmap replaceColorWithTransparent(Bitmap source, int pColor) {
        int width = source.getWidth();
        int height = source.getHeight();

        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Make a mutable bitmap to work with
        source = source.copy(Bitmap.Config.ARGB_8888, true);
        source.setHasAlpha(true);
        //Iterate through all pixels
        for (int x = 0; x < pixels.length; ++x){
            if (pixels[x] == pColor)
            {
                // Replace the old color with a transparent one.
                pixels[x] = Color.TRANSPARENT;
            }
        }

        //set the resulting pixels into the bitmap
        source.setPixels(pixels, 0, width, 0, 0, width, height);
        return source;
    }
    /**
     * Sets up a 10 dp round-capped black stroke brush and the empty history lists; the trans
     * drawable is decoded once here for onDraw.
     */
    private void initialize() {
        brushSize = DensityUtils.dpToPx(10.0f, getContext());
        paintColor = Color.BLACK;
        currentPath = new Path();

        brushPaint = new Paint();
        brushPaint.setColor(paintColor);
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setFilterBitmap(true);
        pathColors = new HashMap<>();
        pathSizes = new HashMap<>();
        undoPaths = new ArrayList<>();
        redoPaths = new ArrayList<>();
        textItems = new ArrayList<>();
        redoTextItems = new ArrayList<>();
        undoHistory = new ArrayList<>();
        redoHistory = new ArrayList<>();
        transparentBackground = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Calling run() instead of start() executes the body on the calling thread, so drawnBitmap and
     * bitmapCanvas are replaced before loadBitmap returns, which undo depends on when it replays
     * right afterwards. If reading EXIF fails, orientation stays 0, which matches no rotation case
     * and leaves the picture unturned.
     */
    private void loadBitmap(final Uri uri, final int width, final int height) {
        new Thread(new Runnable() {
            public void run() {
                int orientation = 0;
                try {
                    String path = ActionConstants.fromCamera ?!ActionConstants.capturedImagePath.equals("")?ActionConstants.capturedImagePath : "" : UriUtils.getPath(getContext(), uri);
                    orientation = new ExifInterface(path).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The copy is mutable ARGB_8888 because a Canvas can only draw into a mutable
                // bitmap.
                drawnBitmap = decodeScaledBitmap(uri, width, height, orientation).copy(Bitmap.Config.ARGB_8888, true);
                bitmapCanvas = new Canvas(drawnBitmap);
            }
        }).run();
    }

    /**
     * Burns pendingText into the bitmap at the tap and keeps a TextItem so replays can draw it
     * again. The size is brushSize times the int density; for example, 27.5 px times 2 gives 55.
     */
    private void addTextAt(float x, float y) {
        this.textPaint = new Paint();
        int textSize = (int) (brushSize * density);
        TextItem textItem = new TextItem(pendingText, paintColor, textSize, x, y);
        textItems.add(textItem);
        textPaint.setColor(paintColor);
        textPaint.setTextSize(textSize);
        bitmapCanvas.drawText(pendingText, x, y, textPaint);
        invalidate();
    }

    /**
     * Draws the stored strokes and texts onto the bitmap again; undo calls this after reloading a
     * clean bitmap.
     */
    private void redrawAll() {
        try {
            drawStrokesAndTexts(bitmapCanvas);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the stored strokes and texts, then the stroke in progress with the current brush.
     */
    private void drawStrokesAndTexts(Canvas canvas) {
        for (Path stroke : undoPaths) {
            brushPaint.setColor(pathColors.get(stroke));
            brushPaint.setStrokeWidth(pathSizes.get(stroke));
            canvas.drawPath(stroke, brushPaint);
        }
        for (TextItem textItem : textItems) {
            textPaint.setColor(textItem.getColor());
            textPaint.setTextSize(textItem.getTextSize());
            canvas.drawText(textItem.getText(), textItem.getX(), textItem.getY(), textPaint);
        }
        // Restores the current brush after the per-stroke colors and widths, so the stroke in
        // progress and later touches draw with it.
        brushPaint.setColor(paintColor);
        brushPaint.setStrokeWidth(brushSize);
        canvas.drawPath(currentPath, brushPaint);
    }

    /**
     * A move of 8 px or more on either axis extends the curve with a quadratic segment through the
     * last point to the midpoint, smoothing the stroke; smaller moves only add the straight line.
     * Example: from (100,100) to (110,102) adds a curve ending at (105,101) and moves the last
     * point to (110,102), while a later (113,104) only gets lineTo. The path so far is drawn onto
     * the bitmap on each move.
     */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - this.lastX);
        float dy = Math.abs(y - this.lastY);
        if (dx >= 8.0f || dy >= 8.0f) {
            this.currentPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
            this.lastX = x;
            this.lastY = y;
        }
        currentPath.lineTo(x, y);
        bitmapCanvas.drawPath(currentPath, brushPaint);
    }

    /**
     * Starts a new stroke at the touch point; touchUp already stored and replaced the previous
     * Path object, so resetting here does not clear a recorded stroke.
     */
    private void touchDown(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Ends the stroke at the last accepted point, records it with the current color, width and a 0
     * marker, and swaps in a new Path so the next touchDown reset leaves the stored one intact. A
     * new stroke clears all three redo lists.
     */
    private void touchUp() {
        currentPath.lineTo(this.lastX, this.lastY);
        bitmapCanvas.drawPath(currentPath, brushPaint);
        undoPaths.add(currentPath);
        pathColors.put(currentPath, paintColor);
        pathSizes.put(currentPath, brushSize);
        currentPath = new Path();
        undoHistory.add(0);
        redoPaths.clear();
        redoTextItems.clear();
        redoHistory.clear();
    }

    /**
     * Converts the pixel size back to dp, so a 10 dp brush at 440 dpi, stored as 27.5 px, reads as
     * 10.
     */
    public float getLastBrushSize() {
        return DensityUtils.pxToDp(brushSize, getContext());
    }

    /**
     * Reloads the clean picture and moves every stroke, text and marker into the redo lists in
     * their order, emptying the undo side, so redo can bring items back from the end of each list.
     */
    public void clearDrawing() {
        loadBitmap(imageUri, imageWidth, imageHeight);

        redoPaths.clear();
        for (Path stroke : undoPaths) {
            redoPaths.add(stroke);
        }
        undoPaths.clear();

        redoTextItems.clear();
        for (TextItem textItem : textItems) {
            redoTextItems.add(textItem);
        }
        textItems.clear();

        redoHistory.clear();
        for (Integer marker : undoHistory) {
            redoHistory.add(marker);
        }
        undoHistory.clear();

        invalidate();
    }

    /**
     * The next touch then places text instead of drawing; see onTouchEvent.
     */
    public void showTextInput(String text) {
        pendingText = text;
        textMode = true;
        textInputContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Paints the trans backdrop and the working bitmap, then replays all recorded items and the
     * stroke in progress on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundResource(R.drawable.trans);
        canvas.drawBitmap(transparentBackground, 0.0f, 0.0f, null);
        canvas.drawBitmap(drawnBitmap, 0.0f, 0.0f, brushPaint);
        drawStrokesAndTexts(canvas);
    }

    /**
     * Once setImageSource has given a Uri, a size change decodes the picture again at the stored
     * size, not at the view size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (imageUri != null) {
            loadBitmap(imageUri, imageWidth, imageHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (!textMode) {
            int action = motionEvent.getAction();
            // Any action other than down, up and move goes unhandled.
            if (action == MotionEvent.ACTION_DOWN) {
                touchDown(x, y);
                invalidate();
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                touchUp();
                invalidate();
                return true;
            } else if (action != MotionEvent.ACTION_MOVE) {
                return false;
            } else {
                touchMove(x, y);
                invalidate();
                return true;
            }
        } else {
            // In text mode the tap places the text, leaves text mode, hides the input container
            // and records a 1 marker; returning false ends handling of this gesture, so its later
            // moves do not reach this view.
            addTextAt(x, y);
            textMode = false;
            textInputContainer.setVisibility(View.GONE);
            undoHistory.add(1);
            return false;
        }
    }

    /**
     * Takes the newest marker back from redoHistory and returns the matching stroke or text to its
     * undo list, then replays everything over the current bitmap without reloading it.
     */
    public void redo() {
        if (redoHistory.size() > 0) {
            if (redoHistory.get(redoHistory.size() - 1) == 0) {
                undoPaths.add(redoPaths.remove(redoPaths.size() - 1));
                undoHistory.add(redoHistory.remove(redoHistory.size() - 1));
                redrawAll();
                invalidate();
            } else if (redoHistory.get(redoHistory.size() - 1) == 1) {
                textItems.add(redoTextItems.remove(redoTextItems.size() - 1));
                undoHistory.add(redoHistory.remove(redoHistory.size() - 1));
                redrawAll();
                invalidate();
            }
        }
    }

    /**
     * Writes a copy of the working bitmap, with pure black made transparent, as a PNG to a
     * timestamped file and asks the media scanner to index it, returning the file path.
     */
    public String saveToFile() {
        setImageResource(0);
        File imageFile = null;
        Bitmap transparentBitmap = replaceColorWithTransparent(drawnBitmap, Color.BLACK);
        if (isExternalStorageMounted()) {
            imageFile = UiFileUtils.createTimestampedImageFile();
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                transparentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // FileScanner connects to the media scanner and scans the file once connected, so
                // the image becomes visible to media apps.
                new FileScanner(getContext(), imageFile);
            } catch (Exception e) {
                Log.i(LOG_TAG, "Error compressing image: " + e);
                imageFile = null;
            }
        }
        // When storage is not mounted or the write fails, there is no path.
        return imageFile == null ? null : imageFile.getPath();
    }

    /**
     * Only stores the values; the picture is decoded on the next size change, undo or clear.
     */
    public void setImageSource(Uri uri, int width, int height, RelativeLayout relativeLayout) {
        imageUri = uri;
        imageWidth = width;
        imageHeight = height;
        textInputContainer = relativeLayout;
    }

    /**
     * brushSize is stored in pixels from the dp value, and drawStrokesAndTexts reapplies it as the
     * stroke width on each draw.
     */
    public void setBrushSize(float size) {
        brushSize = DensityUtils.dpToPx(size, getContext());
        brushPaint.setStrokeWidth(size);

    }

    /**
     * Makes the picked color the brush's color and paintColor, which later strokes and texts
     * keep.
     */
    public void setPaintColor(int color) {
        paintColor = color;
        brushPaint = new Paint();
        brushPaint.setColor(color);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setAntiAlias(true);


    }

    /**
     * Pops the newest marker only while its list still holds an item, moves that stroke or text to
     * the redo side, reloads the clean picture and replays what remains. Example: after a stroke,
     * a text and a stroke (markers 0, 1, 0), undo removes the second stroke and leaves 0, 1.
     */
    public void undo() {
        if (undoHistory.size() > 0) {
            if (undoHistory.get(undoHistory.size() - 1) == 0 && undoPaths.size() > 0) {
                redoPaths.add(undoPaths.remove(undoPaths.size() - 1));
                redoHistory.add(undoHistory.remove(undoHistory.size() - 1));
                loadBitmap(imageUri, imageWidth, imageHeight);
                redrawAll();
                invalidate();
            } else if (undoHistory.get(undoHistory.size() - 1) == 1 && textItems.size() > 0) {
                redoTextItems.add(textItems.remove(textItems.size() - 1));
                redoHistory.add(undoHistory.remove(undoHistory.size() - 1));
                loadBitmap(imageUri, imageWidth, imageHeight);
                redrawAll();
                invalidate();
            }
        }
    }
}
