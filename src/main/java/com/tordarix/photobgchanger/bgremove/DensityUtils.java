/*
 * Converts between dp and pixels using densityDpi over 160; at 480 dpi the factor is 3, so 10 dp
 * becomes 30 px and back again.
 */
package com.tordarix.photobgchanger.bgremove;

import android.content.Context;

public final class DensityUtils {

    public static float pxToDp(float pixel, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return pixel / density;
    }

    public static float dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dp * density;
    }
}
