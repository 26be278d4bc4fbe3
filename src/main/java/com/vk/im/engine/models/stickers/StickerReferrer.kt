/*
 * Holds the referrer value to pass when no pick place applies.
 */
package com.vk.im.engine.models.stickers

/** Where a sent sticker was picked (the API's sticker_referrer); none is an empty one. */
object StickerReferrer {
    @JvmStatic
    fun none(): String = ""
}
