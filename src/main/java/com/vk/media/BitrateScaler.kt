@file:JvmName("BitrateScaler")

package com.vk.media

/** Video bitrate, in bits per second, of a 1280x720 frame at quality 1. */
private const val REFERENCE_BITRATE = 3_500_000

/** The 1280x720 bitrate scaled by [quality] (1 = the reference). */
fun MediaUtils.Companion.bitrateFor(quality: Float): Int = (REFERENCE_BITRATE * quality).toInt()
