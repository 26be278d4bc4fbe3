/*
 * An AppCompatTextView with just the code and XML constructors, so it can be built in code or
 * inflated from layouts. It adds no behavior of its own.
 */
package com.dalsaza.lite.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** The app's text view for short labels over pictures, such as a gift's price. */
public class BadooTextView extends AppCompatTextView {
    public BadooTextView(Context context) {
        super(context);
    }

    public BadooTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
