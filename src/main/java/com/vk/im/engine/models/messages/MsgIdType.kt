/*
 * Selects which id field of Msg, localId or vkId, a look-up uses.
 */
package com.vk.im.engine.models.messages

/** Which id of a message a look-up names: the local one (in the cache) or the server's. */
enum class MsgIdType {
    LOCAL_ID,
    VK_ID
}
