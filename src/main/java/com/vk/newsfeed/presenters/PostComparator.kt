package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.Post
import java.util.Comparator

/**
 * Sorts by Post.getDate() in ascending order. Throws ClassCastException if an element is not a Post.
 */
class PostComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Post).getDate(), (b as Post).getDate())
    }
}
