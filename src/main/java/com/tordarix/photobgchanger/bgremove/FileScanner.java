/*
 * Asks the media scanner to index one file: the constructor connects, onMediaScannerConnected
 * scans the file's absolute path with no MIME type given, and onScanCompleted disconnects.
 * Connecting is asynchronous, so the scan runs after the constructor returns.
 */
package com.tordarix.photobgchanger.bgremove;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private File file;

    public FileScanner(Context context, File file) {
        this.file = file;
        connection =  new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }

}
