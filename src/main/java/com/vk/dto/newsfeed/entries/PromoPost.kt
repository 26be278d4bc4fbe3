package com.vk.dto.newsfeed.entries

/** A post promoted into the feed as an ad: the post it shows. */
class PromoPost(@JvmField val post: Post) : NewsEntry()
