/*
 * Builds the result in a SpannableStringBuilder, so spans of the inserted texts survive; keys with
 * no matching text stay as written.
 */
package com.dalsaza.lite.utils;

import android.text.SpannableStringBuilder;

/** Fills a template's %1$s, %2$s, ... with texts, keeping the texts' spans. */
public final class SpanHelper {
    private SpanHelper() {
    }

    public static CharSequence format(String template, CharSequence... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(template);
        for (int i = args.length; i >= 1; i--) {
            String key = "%" + i + "$s";
            // The search resumes just past the inserted text, so a text containing its own key is
            // not replaced again.
            for (int at = out.toString().indexOf(key); at >= 0; at = out.toString().indexOf(key, at + args[i - 1].length())) {
                out.replace(at, at + key.length(), args[i - 1]);
            }
        }
        return out;
    }
}
