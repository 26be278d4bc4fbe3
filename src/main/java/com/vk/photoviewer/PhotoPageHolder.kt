package com.vk.photoviewer

/** One photo page: the low-quality placeholder under the high-quality image. */
class PhotoPageHolder(val adapter: PhotoAdapter, val lqImageView: ClippingImageView, val hqImageView: ClippingImageView)
