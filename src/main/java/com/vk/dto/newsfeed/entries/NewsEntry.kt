/*
 * Base of all feed entries; the default key joins the class name and identity hash, e.g.
 * "LatestNews@12345", so it belongs to the object, not its content.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** One entry of the news feed (a post, a recommendation block, ...); [key] tells it apart in the feed. */
abstract class NewsEntry : Serializer.StreamParcelableAdapter() {
    open val key: String
        get() = javaClass.simpleName + "@" + System.identityHashCode(this)
}
