/*
 * Lets like handling read any entry's track code, which may be null.
 */
package com.vk.dto.newsfeed

/** An entry the user can like; its likes report its track code. */
interface Likable {
    val trackCode: String?
}
