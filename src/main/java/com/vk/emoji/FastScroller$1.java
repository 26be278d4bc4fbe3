/*
 * Property adapter that exposes a FastScroller's bottom padding as an Integer, so code working
 * through Property get and set can read and change it. The overrides delegate to the read and
 * write helpers.
 */
package com.vk.emoji;

import android.util.Property;

final class FastScroller$1 extends Property<FastScroller, Integer> {
    FastScroller$1(Class cls, String str) {
        super(cls, str);
    }

    public Integer readPaddingBottom(FastScroller fastScroller) {
        return fastScroller.getPaddingBottom();
    }

    public void writePaddingBottom(FastScroller fastScroller, Integer num) {
        fastScroller.setPaddingBottom(num);
    }

    public Integer get(FastScroller obj) {
        return readPaddingBottom(obj);
    }

    public void set(FastScroller obj, Integer obj2) {
        writePaddingBottom(obj, obj2);
    }
}
