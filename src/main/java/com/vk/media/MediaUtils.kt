package com.vk.media

/** Media helpers; the bitrate rules hang on its companion (see BitrateScaler). */
class MediaUtils {
    companion object
}
