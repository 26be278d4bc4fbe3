package com.vk.im.ui.bridges

/** The messenger UI's way out to the host app; set once in [imBridge]. */
interface ImBridge
