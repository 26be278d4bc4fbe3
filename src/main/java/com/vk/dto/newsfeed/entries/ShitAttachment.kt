package com.vk.dto.newsfeed.entries

/** An ad in the feed: its title, text and the link it opens. */
class ShitAttachment(@JvmField val title: String?, @JvmField val text: String?, @JvmField val link: String?) : NewsEntry()
