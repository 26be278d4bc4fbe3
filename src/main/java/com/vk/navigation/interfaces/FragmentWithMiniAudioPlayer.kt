package com.vk.navigation.interfaces

/** A screen that shows the mini audio player. */
interface FragmentWithMiniAudioPlayer
