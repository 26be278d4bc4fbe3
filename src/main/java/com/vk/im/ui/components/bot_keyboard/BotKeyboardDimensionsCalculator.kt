/*
 * Works out how tall the bot keyboard panel should be, in pixels, from its row count and three
 * dimension resources, capped by the current soft keyboard height from KeyboardController.
 */
package com.vk.im.ui.components.bot_keyboard

import android.content.Context
import com.vk.core.util.getDimensionPixelSize
import com.vk.core.vc.KeyboardController
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.ui.R

object BotKeyboardDimensionsCalculator {

    /**
     * Each row takes its minimum height plus a margin above and below, and the whole block gets an
     * outer margin on both sides; with margins 8 and 4, height 40 and 3 rows, that is 16 + 120 +
     * 24 = 160.
     */
    fun calculateHeight(context: Context, keyboard: BotKeyboard): Int {
        val buttonMinHeight = context.getDimensionPixelSize(R.dimen.vkim_bot_button_min_height)
        val buttonMargin = context.getDimensionPixelSize(R.dimen.vkim_bot_button_margin)
        val keyboardMargin = context.getDimensionPixelSize(R.dimen.vkim_bot_keyboard_margin)
        // The bot keyboard never grows taller than the soft keyboard
        return Math.min(KeyboardController.getKeyboardHeight(),
                keyboardMargin * 2 + keyboard.rowsCount * buttonMinHeight + keyboard.rowsCount * (buttonMargin * 2))
    }

}
