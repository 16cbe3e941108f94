/*
 * Null-safe emptiness checks, and joins whose result is null for null input and an empty string
 * for empty input.
 */
package com.altavio.utils;

import java.util.Iterator;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Null items are joined as empty text: {"a", null, "b"} with "," gives "a,,b".
     */
    public static String join(Object[] array, String separator) {
        if (array == null) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) builder.append(separator);
            if (array[i] != null) builder.append(array[i]);
        }
        return builder.toString();
    }

    /**
     * The separator is added only when another item follows, so there is none at the end; null
     * items add nothing but keep their separators.
     */
    public static String join(Iterator<?> iterator, String separator) {
        if (iterator == null) return null;
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item != null) builder.append(item);
            if (iterator.hasNext()) builder.append(separator);
        }
        return builder.toString();
    }
}
