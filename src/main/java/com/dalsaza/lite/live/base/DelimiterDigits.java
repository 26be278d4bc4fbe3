/*
 * Formats an int for display with a space between each group of three digits.
 */
package com.dalsaza.lite.live.base;

/** Numbers as the live screen shows them: digits in groups of three, e.g. 12345 gives "12 345". */
public final class DelimiterDigits {
    private DelimiterDigits() {
    }

    public static String format(int value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuilder out = new StringBuilder(value < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before each position with a multiple of three digits left after it; for
            // example, 1234567 has 7 digits and gets spaces before i = 1 and i = 4, giving "1 234
            // 567".
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append(' ');
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
