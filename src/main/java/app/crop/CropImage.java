/*
 * Carries a crop result between components as an Intent extra by making it Parcelable. getResult
 * reads the extra stored under CROP_IMAGE_EXTRA_RESULT and returns null when there is no intent.
 * ParcelableCropResult writes every field of CropResultBase to a Parcel except the bitmap. It
 * reads the fields back in the same order, passing null for the bitmap.
 */
package app.crop;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    public static ParcelableCropResult getResult(Intent intent) {
        return intent != null
                ? intent.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT)
                : null;
    }
    public static final class ParcelableCropResult extends CropResultBase implements Parcelable {

        protected ParcelableCropResult(Parcel in) {
            // The reads must match the order used in writeToParcel: uri, error, crop points, crop
            // rect, sample size, rotation. The bitmap is never parcelled, so it is always null
            // after a round trip.
            super(
                    null,
                    in.readParcelable(Uri.class.getClassLoader()),
                    (Exception) in.readSerializable(),
                    in.createFloatArray(),
                    in.readParcelable(Rect.class.getClassLoader()),
                    in.readInt(),
                    in.readInt());
        }

        public static final Creator<ParcelableCropResult> CREATOR =
                new Creator<ParcelableCropResult>() {
                    @Override
                    public ParcelableCropResult createFromParcel(Parcel in) {
                        return new ParcelableCropResult(in);
                    }

                    @Override
                    public ParcelableCropResult[] newArray(int size) {
                        return new ParcelableCropResult[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getUri(), flags);
            // The error travels as a Serializable, so it must be an exception type that can be
            // serialized.
            dest.writeSerializable(getError());
            dest.writeFloatArray(getCropPoints());
            dest.writeParcelable(getCropRect(), flags);
            dest.writeInt(getSampleSize());
            dest.writeInt(getRotation());
        }
    }
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

}
