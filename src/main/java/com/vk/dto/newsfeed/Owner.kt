package com.vk.dto.newsfeed

/** The author of a feed entry: a user or, with a negative id, a community. */
class Owner(private val uid: Int, val name: String? = null, val photo: String? = null) {

    /** The owner's id. */
    fun c(): Int = uid
}
