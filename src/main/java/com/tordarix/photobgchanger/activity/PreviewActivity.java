/*
 * Loads an image file with Glide and lets the user drag, pinch-zoom and rotate it by touch.
 * onTouch keeps two matrices. At the start of each gesture the current matrix is copied into
 * savedMatrix. Each move event then rebuilds the matrix from that copy, using the offset, spacing
 * or angle recorded when the gesture began. After every event the matrix is applied to the
 * ImageView, and the view is drawn into a new RGB_565 bitmap stored in the bitmap field.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.tordarix.photobgchanger.R;

import java.io.File;

public class PreviewActivity extends Activity implements View.OnTouchListener {

    Activity activity;
    private Bitmap bitmap;
    /**
     * Filled from the "ImagePath" extra in onCreate.
     */
    String imagePath = "";
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture is in progress.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * The spacing between the fingers when the second one went down; the current spacing divided
     * by it gives the zoom factor.
     */
    private float oldDistance = 1.0f;
    private float oldRotation = 0.0f;
    private float rotation = 0.0f;
    /**
     * Set when a second finger goes down and cleared on any up. Only its being null or not is ever
     * read, to decide whether to rotate.
     */
    private float[] touchPoints = null;
    private ImageView imageView;

    /**
     * Midpoint of the first two pointers, used as the zoom pivot: fingers at (100,200) and
     * (300,400) give (200,300).
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    /**
     * The angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180. For
     * example, dx 0 and dy 100 give 90.
     */
    private float computeAngle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    /**
     * The straight-line distance between the first two pointers; offsets of 3 and 4 give 5.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        activity = this;
        imageView = findViewById(R.id.imageView);
        imagePath = getIntent().getExtras().getString("ImagePath");
        File imgFile = new File(imagePath);
        final RequestBuilder<Drawable> imageRequest = Glide.with(activity).load(imgFile);
        // The ic_empty drawable shows while the file loads and also when it cannot be loaded.
        imageRequest.placeholder(R.drawable.ic_empty);
        imageRequest.error(R.drawable.ic_empty);
        imageRequest.dontAnimate();
        imageRequest.into(imageView);
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        imageView = (ImageView) v;
        // Masking drops the pointer index so multi-touch down and up arrive as their own actions;
        // touchMode 1 means drag and 2 means zoom.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Saving the matrix here makes each move a total offset from the start point, not
                // a sum of small steps.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                touchPoints = null;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                touchPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    // A start point of (100,100) and a finger at (130,90) translate the saved
                    // matrix by (30,-10).
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float newDistance = computeSpacing(event);
                    // Spacing of 10 px or less is ignored, because dividing by a nearly touching
                    // pair would make the scale jump. Going from 200 to 300 px zooms the saved
                    // matrix 1.5 times about the midpoint.
                    if (newDistance > 10.0f) {
                        matrix.set(savedMatrix);
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // Rotation runs when exactly two pointers are down after a recorded
                    // pointer-down, or whenever three are down. When the matrix was just rebuilt
                    // from savedMatrix, angleDelta is the whole turn since the second finger
                    // landed: 30° to 75° rotates by 45°.
                    if (!(touchPoints == null || event.getPointerCount() != 2) || event.getPointerCount() == 3) {
                        rotation = computeAngle(event);
                        float angleDelta = rotation - oldRotation;
                        float[] matrixValues = new float[9];
                        matrix.getValues(matrixValues);
                        float tranX = matrixValues[Matrix.MTRANS_X];
                        float tranY = matrixValues[Matrix.MTRANS_Y];
                        // The half sizes use integer division, so a 301 px wide view gives 150.
                        float offsetX = matrixValues[Matrix.MSCALE_X] * (imageView.getWidth() / 2) + matrixValues[Matrix.MSKEW_X] * (imageView.getHeight() / 2);
                        float offsetY = matrixValues[Matrix.MSKEW_Y] * (imageView.getWidth() / 2) + matrixValues[Matrix.MSCALE_Y] * (imageView.getHeight() / 2);
                        // Pivot is the view's centre as the matrix places it: translation plus
                        // the scaled and turned half size.
                        matrix.postRotate(angleDelta, tranX + offsetX, tranY + offsetY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = computeSpacing(event);
                // Zoom mode starts only when the fingers are more than 10 px apart. Otherwise
                // touchMode stays at drag from ACTION_DOWN, though the start angle and touchPoints
                // are still recorded.
                if (oldDistance > 10.0f) {
                    savedMatrix.set(matrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                oldRotation = computeAngle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the finger left down does nothing until
                // a new ACTION_DOWN.
                touchMode = 0;
                touchPoints = null;
                break;
        }
        imageView.setImageMatrix(matrix);
        // A new bitmap the size of the view is made on every event, and drawing the view into it
        // captures the image as it is now transformed.
        bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.RGB_565);
        imageView.draw(new Canvas(bitmap));
        // Returning true claims the stream, so later moves and pointer events keep coming to this
        // listener.
        return true;
    }
}
