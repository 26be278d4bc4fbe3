/*
 * Implemented by Article, whose isFave starts from the API's is_favorite.
 */
package com.vk.dto.common

/** Something the user can keep in their bookmarks (faves). */
interface Favable {
    var isFave: Boolean
}
