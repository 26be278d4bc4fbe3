/*
 * Holds one logger, named for MsgViewContentComponent and created once; the !! throws on first use
 * if the factory returns null.
 */
package com.vk.im.ui.components.msg_view.content

import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory

/** The message view's logger, and the tag of the changes that it makes. */
internal object Constants {
    private val logger = ImLoggerFactory.create(MsgViewContentComponent::class.java)!!

    fun logger(): ImLogger = logger

    fun changerTag(): String = "MsgViewContentComponent"
}
