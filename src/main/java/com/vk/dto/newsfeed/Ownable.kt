package com.vk.dto.newsfeed

/** A feed entry that has an owner. */
interface Ownable {

    /** The owner, or null when the entry came without one. */
    fun getOwner(): Owner?
}
