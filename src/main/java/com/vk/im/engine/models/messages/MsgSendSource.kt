/*
 * Holds two small send models: where on the screen a message was sent from, and the send flags
 * turned into request parameters.
 */
package com.vk.im.engine.models.messages

/** Where a sent message came from on the screen. */
enum class MsgSendSource {
    KEYBOARD,
    BOT_KEYBOARD
}

/** Options of every message the engine sends (API parameters of messages.send). */
data class MsgSendOptions(val dontParseLinks: Boolean = false, val disableMentions: Boolean = false) {
    /**
     * A set flag becomes 1 and an unset one null. For example, disableMentions alone gives
     * dont_parse_links null and disable_mentions 1.
     */
    fun toParams(): Map<String, Any?> = mapOf(
        "dont_parse_links" to if (dontParseLinks) 1 else null,
        "disable_mentions" to if (disableMentions) 1 else null)
}
