/*
 * Groups the media size types: a mutable size that a renderer updates in place and a fixed record
 * of the encoder's input size. The empty companion is where the bitrate extensions attach.
 */
package com.vk.media

/** Media helpers; the bitrate rules hang on its companion (see BitrateScaler). */
class MediaUtils {
    companion object

    /** A size that a renderer changes in place (the view size of RenderVideo); empty until both sides are set. */
    class MediaConfig @JvmOverloads constructor(var width: Int = 0, var height: Int = 0) {
        fun set(other: MediaConfig) {
            width = other.width
            height = other.height
        }

        /**
         * A side of zero or less counts as empty: 1280x0 is empty.
         */
        fun isEmpty(): Boolean = width <= 0 || height <= 0

        override fun toString(): String = "${width}x$height"
    }

    /** What one frame is recorded at: the encoder's input size. */
    class MediaRecord(val width: Int, val height: Int)
}
