/*
 * String helpers for null-or-empty checks and zero-padded numbers.
 */
package fr.teltaria.lib.utils;

public class UtilsString {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * At least two digits, e.g. 5 gives "05" and 125 gives "125".
     */
    public static String getTwoDigit(int value) {
        // Formats with the default locale.
        return String.format("%02d", value);
    }
}
