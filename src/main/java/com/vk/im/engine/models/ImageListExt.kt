package com.vk.im.engine.models

/** Picks an image out of the sizes of one picture. */
object ImageListExt {

    /** The largest by area, or null for none. */
    @JvmStatic
    fun largestImage(images: Collection<Image>?): Image? = images?.maxWithOrNull(Comparator { a, b -> a.compareArea(b) })

    /** The smallest real size (one with a known width and height), else the first. */
    @JvmStatic
    fun previewImage(images: Collection<Image>?): Image? =
        images?.filter { it.width > 0 && it.height > 0 }?.minWithOrNull(Comparator { a, b -> a.compareArea(b) }) ?: images?.firstOrNull()
}
