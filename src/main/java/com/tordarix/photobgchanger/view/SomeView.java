/*
 * Shows a bitmap stretched to the screen and lets the user trace a freehand outline over it as a
 * dashed white line. Each touch event appends a point to the static touchPoints list and triggers
 * a redraw. The outline closes when a touch comes back within 2 pixels of the start after at least
 * 10 points, or when the finger lifts with more than 12 points. After that, touches are ignored
 * until reset or setImage, and launchCropActivity passes the image URI and the screen-to-image
 * ratios to CollageActivity.
 */
package com.tordarix.photobgchanger.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.activity.CollageActivity;

import java.util.ArrayList;
import java.util.List;

public class SomeView extends View implements View.OnTouchListener {

	private Paint paint;
	public Uri imageUri;


	/**
	 * The field is static, so all instances and outside code share one list. The constructor,
	 * reset and setImage each replace it with a new list rather than clearing it.
	 */
	public static List<Point> touchPoints;

	boolean acceptingTouches = true;

	float imageHeight = 0f;
	float imageWidth = 0f;
	float heightRatio = 0f;
	float widthRatio = 0f;
	Point startPoint = null;
	boolean hasStartPoint = false;
	Point endPoint = null;
	boolean shapeClosed = false;
	Context context;

	public static int activityRequestCode = 2;

	/**
	 * Field initializers run after the View constructor, so getResources works here. This
	 * placeholder is drawn until setImage replaces it.
	 */
	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty);

	public SomeView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		context = mContext;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		DisplayMetrics dmetrics = context.getResources().getDisplayMetrics();
		int w = dmetrics.widthPixels;
		int h = dmetrics.heightPixels;

		imageHeight = bitmap.getHeight();
		imageWidth = bitmap.getWidth();

		// Each axis is scaled on its own, so the aspect ratio is lost. A 500 by 500 image on a
		// 1080 by 1920 screen gets ratios 2.16 and 3.84 and is drawn at 1080 by 1920.
		heightRatio = h / imageHeight;
		widthRatio = w / imageWidth;

		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * widthRatio), (int) (bitmap.getHeight() * heightRatio), false);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		paint.setStrokeWidth(5);
		paint.setColor(Color.WHITE);

		setOnTouchListener(this);
		touchPoints = new ArrayList<Point>();
		hasStartPoint = false;
		acceptingTouches = true;
		shapeClosed = false;

	}

	private boolean isClosingPoint(Point closingPoint, Point startPoint){
		int endx = startPoint.x;
		int endy = startPoint.y;
		
		int lowerThreshy = endy - 3;
		int upperThreshy = endy + 3;

		int lowerThreshx = endx - 3;
		int upperThreshx = endx + 3;
		
		// Strict bounds on integers allow each coordinate to differ by at most 2: around (100,
		// 100), the point (102, 98) counts and (103, 100) does not. The test is symmetric, so the
		// order of the two arguments makes no difference.
		if(	lowerThreshx<closingPoint.x && closingPoint.x<upperThreshx &&
			lowerThreshy<closingPoint.y && closingPoint.y<upperThreshy &&
			touchPoints.size()>=10	){
				return true;		
		}
		return false;
	}
	
	public void launchCropActivity() {
		// context is cast to Activity, and imageUri must already be set, since toString is called
		// on it.
		if (shapeClosed) {
			
			Log.e("Uri----", "--->" + imageUri);
			Intent i_crop = new Intent(context, CollageActivity.class);
			i_crop.putExtra("crop", true);
			i_crop.putExtra("heightratio", heightRatio);
			i_crop.putExtra("widthratio", widthRatio);
			i_crop.putExtra("URI", imageUri.toString());

			((Activity) context).startActivityForResult(i_crop, activityRequestCode);
		}
	}
	
	
	public void reset() {

		setFocusable(true);
		setFocusableInTouchMode(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);

        setOnTouchListener(this);
        // The bitmap and ratios are kept, and only the outline and its state are cleared.
        touchPoints = new ArrayList<Point>();
        hasStartPoint = false;
        acceptingTouches = true;
        shapeClosed = false;

		invalidate();
	}


	public void setImage(Bitmap pBitmap, Uri mUri) {

		imageUri = mUri;
        touchPoints = new ArrayList<Point>();

        setFocusable(true);
        setFocusableInTouchMode(true);
        DisplayMetrics dmetrics = context.getResources().getDisplayMetrics();
        int w = dmetrics.widthPixels;
        int h = dmetrics.heightPixels;

        imageHeight = pBitmap.getHeight();
        imageWidth = pBitmap.getWidth();

        heightRatio = h / imageHeight;
        widthRatio = w / imageWidth;

        bitmap = pBitmap;
		
		bitmap = Bitmap.createScaledBitmap(pBitmap, (int) (pBitmap.getWidth() * widthRatio), (int) (pBitmap.getHeight() * heightRatio), false);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		paint.setStrokeWidth(5);
		paint.setColor(Color.WHITE);

		acceptingTouches = true;
		
		setOnTouchListener(this);		
		touchPoints = new ArrayList<Point>();
		hasStartPoint = false; 		
		shapeClosed = false;

	}

	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawBitmap(bitmap, 0, 0, paint);		
		Path path = new Path();
		boolean first = true;
		// Points are used in pairs: an even-index point is the control and the next one the end of
		// a quadratic curve. With five points the path moves to p0, curves through p2 to p3, and
		// ends with a line to p4, which also becomes endPoint.
		for (int i = 0; i < touchPoints.size(); i = i + 2) {
			Point point = touchPoints.get(i);
			if (first) {
				first = false;
				path.moveTo(point.x, point.y);
			} else if (i < touchPoints.size() - 1) {
				Point next = touchPoints.get(i + 1);
				path.quadTo(point.x, point.y, next.x, next.y);
			} else {
				endPoint = touchPoints.get(i);
				path.lineTo(point.x, point.y);
			}
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();

		if (acceptingTouches) {

			if (hasStartPoint) {
                // A touch near the start after at least 10 points closes the outline by appending
                // the start point itself, and input then stops.
                if(isClosingPoint(startPoint, point)) {
                    touchPoints.add(startPoint);
                    acceptingTouches = false;
                    shapeClosed = true;
                }
				else {
                    touchPoints.add(point);
                }
			} else {
				touchPoints.add(point);
			}


			if (!hasStartPoint) {
				
				this.startPoint = point;
				hasStartPoint = true;								
			}						
		}
		invalidate();

		Log.e("Hi  ==>", "Size: " + point.x + " " + point.y);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Action ", " up*******~~~~~~~>>>> called");
            endPoint = point;
            // If the outline is still open with more than 12 points, lifting the finger closes it
            // by appending the start point, unless the lift point lies inside the closing window.
            if (acceptingTouches && touchPoints.size()>12 && !isClosingPoint(startPoint, endPoint)) {
                    acceptingTouches = false;
                    touchPoints.add(startPoint);
                    shapeClosed = true;
            }
		}

		// Returning true consumes every event, which keeps the move and up events of the gesture
		// coming to this listener.
		return true;
	}

}
