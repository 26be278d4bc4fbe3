/*
 * Computes sticker layout sizes in pixels once, when the class is first loaded. It uses dp
 * conversions, a dimension resource, and either the keyboard popup size on tablets or the display
 * size elsewhere.
 */
package com.vk.stickers;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.Screen;
import com.vk.stickers.keyboard.KeyboardPopup;

public class StickersConfig {
    /**
     * Four columns on tablets, six otherwise.
     */
    public static final int columnCount = (Screen.isTablet() ? 4 : 6);
    public static final int maxStickerSize;
    public static final int panelHeight = Screen.dp(34);
    public static final int stickerSize = Screen.dp(176);
    /**
     * On tablets this is 250dp and on phones 176dp, capped at 512 px.
     */
    public static final int stickerSizeLarge = Math.min((Screen.isTablet() ? Screen.dp(250) : stickerSize), 512);
    public static final int stickerSpacing = Screen.dp(3);
    public static final int suggestSize;

    static {
        int w;
        int h;
        int i;
        int calculatedMaxStickerSize;
        suggestSize = AppContextHolder.context.getResources().getDimensionPixelSize(R.dimen.sticker_suggest_size);
        // On tablets sizes follow the keyboard popup, otherwise the whole display.
        if (com.vk.core.util.Screen.isTablet()) {
            w = KeyboardPopup.width;
        } else {
            w = AppContextHolder.context.getResources().getDisplayMetrics().widthPixels;
        }
        if (com.vk.core.util.Screen.isTablet()) {
            h = KeyboardPopup.height;
        } else {
            h = AppContextHolder.context.getResources().getDisplayMetrics().heightPixels;
        }
        int spacing = stickerSpacing;
        if (com.vk.core.util.Screen.isTablet()) {
            // On tablets this is the popup width split into four, with spacing ignored.
            i = KeyboardPopup.width / 4;
        } else {
            // For example, with w=1080, h=1920 and spacing=9 on a phone: max(1071/4=267,
            // 1911/6=318) = 318, which then stays under the 512 cap.
            i = Math.max((w - spacing) / 4, (h - spacing) / columnCount);
        }
        calculatedMaxStickerSize = i;
        maxStickerSize = Math.min(calculatedMaxStickerSize, 512);
    }
}
