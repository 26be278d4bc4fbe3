/*
 * Holds the two ways a video can fill its view.
 */
package com.vk.media.player.video

/** How a video fills its view. */
object VideoResizer {
    enum class VideoFitType { FIT, CROP }
}
