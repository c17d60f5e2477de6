package com.tordarix.photobgchanger.util_;

/**
 * Values shared between the screens: the "ActionFor" extras, the camera path handed to the
 * editor, the folders under external storage and the parts of the database key.
 */
public class ActionConstants {

    public static final String ACTION_CAMERA = "camera";
    public static final String ACTION_GALLERY = "gallery";

    /**
     * Set by the home screen: true while the editor is to read capturedImagePath instead of
     * resolving its Uri.
     */
    public static boolean fromCamera = false;
    public static String capturedImagePath = "";

    /** Saved pictures, listed by My Photos. */
    public static final String PHOTO_DIR = "/PhotoBGChanger";
    /** The editor's output; a temporary folder that the collage screen deletes when it closes. */
    public static final String IMAGE_DIR = "/.PhotoBGChangerTemp";

    public static String getAppId() {
        return "com.tordarix.photobgchanger";
    }

    /**
     * Returns "ABC...Z", built from char codes 65 to 90.
     */
    public static String getUpperAlphabet() {
        String keyString = "";
        for (int i = 0; i < 26; i++) {
            keyString = keyString + (char) (i + 65);
        }
        return keyString;
    }
}
