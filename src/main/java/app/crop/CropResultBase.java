/*
 * Holds the immutable outcome of a crop: the bitmap or URI of the image, any error, the corner
 * points, the crop rectangle, the sample size and the rotation. All fields are set once in the
 * package-private constructor, so only classes in this package create instances.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

public class CropResultBase {

    private final Bitmap bitmap;
    private final Uri uri;

    private final Exception error;

    /**
     * The getter returns this same array, so callers who change it change the result too.
     */
    private final float[] cropPoints;

    private final Rect cropRect;

    private final int sampleSize;

    private final int rotation;

    CropResultBase(
            Bitmap bitmap,
            Uri uri,
            Exception error,
            float[] cropPoints,
            Rect cropRect,
            int sampleSize,
            int rotation) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.error = error;
        this.cropPoints = cropPoints;
        this.cropRect = cropRect;
        this.sampleSize = sampleSize;
        this.rotation = rotation;
    }

    public float[] getCropPoints() {
        return cropPoints;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public Exception getError() {
        return error;
    }

    public int getSampleSize() {
        return sampleSize;
    }
    public int getRotation() {
        return rotation;
    }
    public Uri getUri() {
        return uri;
    }
}
