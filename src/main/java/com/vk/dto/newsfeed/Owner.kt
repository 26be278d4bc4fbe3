package com.vk.dto.newsfeed

/** The author of a feed entry: a user or, with a negative id, a community; verified ones carry the mark. */
class Owner(private val uid: Int, val name: String? = null, val photo: String? = null, val verified: Boolean = false) {

    /** The owner's id. */
    fun getId(): Int = uid
}
