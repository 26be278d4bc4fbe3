/*
 * Holds the sizes of one picture in its own list and picks one by width. It writes and reads that
 * list through the Serializer stream format, and compares by its contents.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/** The sizes of one picture (a photo, a preview, a sticker), each an [Image]. */
class ImageList(images: List<Image> = emptyList()) : Serializer.StreamParcelableAdapter(), Iterable<Image> {

    /**
     * ArrayList copies the given list, so later changes to the caller's list do not reach this
     * one.
     */
    val images: MutableList<Image> = ArrayList(images)

    /**
     * A null source gives an empty list.
     */
    constructor(other: ImageList?) : this(other?.images ?: emptyList<Image>())

    fun isEmpty(): Boolean = images.isEmpty()

    fun isNotEmpty(): Boolean = images.isNotEmpty()

    override fun iterator(): Iterator<Image> = images.iterator()

    /** The narrowest size at least [width] wide, else the widest; for no sizes, an image without url. */
    fun getImageByWidth(width: Int): Image =
        images.filter { it.width >= width }.minByOrNull { it.width } ?: images.maxByOrNull { it.width } ?: Image()

    /**
     * Writes the images as one list; CREATOR reads it back with readArrayList.
     */
    override fun writeToStream(s: Serializer) = s.writeList(images)

    /**
     * Equal when both lists hold equal images in the same order.
     */
    override fun equals(other: Any?): Boolean = other is ImageList && images == other.images

    override fun hashCode(): Int = images.hashCode()

    override fun toString(): String = "ImageList($images)"

    companion object {
        /** One image of unknown size at [uri] (a local file); none for a null uri. */
        @JvmStatic
        fun from(uri: String?): ImageList = ImageList(if (uri.isNullOrEmpty()) emptyList() else listOf(Image(uri)))

        @JvmField
        val CREATOR: Serializer.Creator<ImageList> = object : Serializer.Creator<ImageList>() {
            // A null list read back gives an empty ImageList.
            override fun createFromSerializer(s: Serializer): ImageList =
                ImageList(s.readArrayList<Image>(Image::class.java.classLoader) ?: emptyList<Image>())

            override fun newArray(size: Int): Array<ImageList?> = arrayOfNulls(size)
        }
    }
}
