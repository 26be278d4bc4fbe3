package com.dalsaza.lite.data

import com.vk.dto.newsfeed.entries.NewsEntry

/** A notice to the user shown at the top of the feed until hidden: its id, title and text. */
class UserNotification(@JvmField val id: Int, @JvmField val title: String?, @JvmField val text: String?) : NewsEntry()
