package com.tordarix.photobgchanger.util_;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UriUtils {

    /**
     * The file behind an image Uri: a file Uri gives its own path, a content Uri the path that its
     * provider reports in the MediaStore "_data" column, or null when it reports none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }
        return path;
    }
}
