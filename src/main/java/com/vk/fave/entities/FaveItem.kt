package com.vk.fave.entities

/** One bookmark: what was faved (a video attachment, a link, a post...). */
class FaveItem(private val content: Any?) {
    fun getContent() = content
}
