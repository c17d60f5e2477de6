/*
 * Keeps one Matrix that each touch event edits and then applies to the view. Pinches scale it
 * about their focus through the ScaleGestureDetector, and one-finger moves shift it by the
 * distance since the previous event, which lastX and lastY carry between calls.
 */
package com.tordarix.photobgchanger.util_;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with two fingers and moves its picture with one.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the matrix set below.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps that point still: factor 1.1 at focus (200, 200)
                // moves (300, 200) to (310, 200).
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on moving the picture from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                setImageMatrix(imageMatrix);
                // The early return keeps the lines below from resetting lastX to pointer 0, which
                // may be the finger just lifted.
                return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        setImageMatrix(imageMatrix);
        return true;
    }
}
