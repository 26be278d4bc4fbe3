/*
 * Operations for a focus indicator. focusSize is computed once, from Screen.dp(72), when the
 * interface initializes.
 */
package com.vk.f.a;

import com.vk.core.util.Screen;

public interface FocusViewCallback {
    public static final int focusSize = Screen.dp(72);

    void hide();

    void reset();

    void setHighlighted(boolean z);

    void setLocked(boolean z);

    void showAt(int i, int i2);
}
