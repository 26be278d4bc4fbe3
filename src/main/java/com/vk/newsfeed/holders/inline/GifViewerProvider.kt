package com.vk.newsfeed.holders.inline

/** Provides the GIF viewer of an inline comment's document. */
class GifViewerProvider
