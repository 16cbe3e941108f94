package com.altavio.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;

public class SpannableUtils {

    /**
     * Strips the styling (colours, fonts, sizes, paragraph styles) that pasted text brings along,
     * leaving plain text; selection spans and the text being composed stay.
     */
    public static void removeSpanStyle(Spannable text) {
        if (text == null) return;
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            if ((span instanceof CharacterStyle || span instanceof ParagraphStyle)
                    && (text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0) text.removeSpan(span);
        }
    }
}
