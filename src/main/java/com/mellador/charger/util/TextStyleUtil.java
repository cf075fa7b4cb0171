/*
 * Formats a string resource with value, then colours and resizes the first place where value
 * occurs in the result.
 */
package com.mellador.charger.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Fills a one-argument string resource and shows the argument in its own colour and size.
 */
public class TextStyleUtil {

    public static CharSequence getStyledText(Context context, int formatRes, int colorRes,
                                             int dimenRes, String value) {
        String text = context.getString(formatRes, value);
        SpannableString styled = new SpannableString(text);
        // Only the first match is styled, so if the format text contains value earlier, that
        // earlier part gets the style. If value does not occur at all, the text is returned
        // without styling.
        int start = text.indexOf(value);
        if (start < 0) {
            return styled;
        }
        int end = start + value.length();
        styled.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getDimensionPixelSize returns pixels, and the one-argument AbsoluteSizeSpan takes its
        // size in pixels.
        styled.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(dimenRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
