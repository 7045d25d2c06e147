/*
 * Holds one static helper that counts whitespace-only strings as empty.
 */
package it.people.visurepdf.utils;

public class StringUtils {

    /**
     * True for null, empty or blank values.
     */
    public static boolean isEmptyValue(String value) {
        return value == null || value.trim().length() == 0;
    }

}
