package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** One entry of the news feed (a post, a recommendation block, ...). */
abstract class NewsEntry : Serializer.StreamParcelableAdapter()
