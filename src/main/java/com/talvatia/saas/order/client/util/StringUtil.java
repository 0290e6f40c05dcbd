/*
 * Null-or-empty checks for strings; isNotEmpty is the negation of isEmpty, so whitespace-only text
 * counts as not empty.
 */
package com.talvatia.saas.order.client.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** Null or length 0; no trimming. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
