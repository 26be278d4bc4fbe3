/*
 * Immutable image description that is written to and rebuilt from a Serializer stream through
 * CREATOR, is ordered by pixel area, and is compared for equality on all three fields.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/**
 * Описание одного изображения.
 *
 * @property width ширина
 * @property height высота
 * @property url ссылка на изображение
 */
class Image(val width: Int = -1,
            val height: Int = -1,
            val url: String = "") : Serializer.StreamParcelableAdapter(), Comparable<Image> {

    /**
     * Reads the fields in the order writeToParcel writes them: width, height, url; a null url
     * string throws.
     */
    private constructor(s: Serializer) : this(s.readInt(), s.readInt(), s.readString()!!)

    constructor(url: String) : this(-1, -1, url)

    constructor(image: Image) : this(image.width, image.height, image.url)

    /**
     * With the -1 defaults the area is 1, so an image without a size sorts like a 1x1 one.
     */
    fun area(): Int = width * height

    override fun compareTo(other: Image): Int = compareArea(other)

    /**
     * Only area counts: 100x200 and 200x100 both give 20000 and compare as 0, though equals
     * returns false for them.
     */
    fun compareArea(other: Image): Int {
        val a1 = this.area()
        val a2 = other.area()
        return if (a1 < a2) -1 else if (a1 > a2) 1 else 0
    }

    /**
     * Unit.let only turns the block into an expression that returns Unit.
     */
    override fun writeToParcel(s: Serializer) = Unit.let {
        s.writeInt(width)
        s.writeInt(height)
        s.writeString(url)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Image) {
            return false
        }
        return width == other.width
                && height == other.height
                && url == other.url
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "Image(width=$width, height=$height, url=$url)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Image> = object : Serializer.Creator<Image>() {
            override fun createFromSerializer(s: Serializer): Image {
                return Image(s)
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }
}
