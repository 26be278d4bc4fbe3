/*
 * A keyboard cell that takes an emoji string and can redraw it.
 */
package com.vk.emoji;

/**
 * A view that shows one emoji of the keyboard.
 */
interface EmojiView {
    void setEmoji(String emoji);

    void refresh();
}
