package com.vk.navigation.markers

/** A screen shown under a white (light) status bar. */
interface FragmentWhiteStatusBar
