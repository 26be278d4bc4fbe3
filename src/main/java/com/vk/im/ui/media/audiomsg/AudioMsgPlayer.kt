package com.vk.im.ui.media.audiomsg

import android.app.Activity

/** The player of voice messages that the message screens share. */
interface AudioMsgPlayer {
    fun attach(activity: Activity)

    fun pause()

    fun seek(progress: Float)

    fun setVolume(volume: Float)

    fun addListener(listener: AudioMsgPlayerListener)

    fun removeListener(listener: AudioMsgPlayerListener)

    fun release()
}
