/*
 * Builds the fixed letter and digit strings that AppHelper.generateAndStoreKey combines into a
 * key, and saves a shortened key through PreferenceStore.
 */
package com.tordarix.photobgchanger.util_;

import android.content.Context;

import app.prefs.PreferenceStore;

public class KeyHelper {
    public static String buildAlphabet() {
        String keyString = "";
        for (int i = 0; i < 26; i++) {
            // Codes 97 to 122 are 'a' to 'z', so the result is the 26 lowercase letters in order.
            keyString = keyString + (char) (i + 97);
        }
        return keyString;
    }

    public static String buildInterleavedKey() {
        String upperAlphabet = ActionConstants.getUpperAlphabet();
        String lowerAlphabet = KeyHelper.buildAlphabet();
        String concatString = "";
        for (int j = 0; j < 26; j++) {
            // Character j of the upper alphabet is paired with the lowercase letter counted from
            // the end, so j = 0 adds its first character and 'z'. The result has 52 characters,
            // and the upper alphabet needs at least 26.
            concatString = concatString + upperAlphabet.charAt(j) + lowerAlphabet.charAt(25 - j);
        }
        return concatString;
    }

    public static String buildNumberString(int key) {
        String oddNums = "";
        String evenNums = "";
        for (int i = 1; i < 50; i++) {
            if (i % 2 == 0) {
                evenNums = evenNums + i;
            } else {
                oddNums = oddNums + i;
            }
        }
        // Any key other than 1 returns the odd numbers.
        if (key == 1) {
            return evenNums;
        }
        return oddNums;
    }

    public static void storeKey(Context c, String key) {
        // Only the key without its last 28 characters is stored
        int truncate = 28;
        PreferenceStore.putString(c, "AKBEDYbcd",
                key.substring(0, key.length() - truncate));
    }
}
