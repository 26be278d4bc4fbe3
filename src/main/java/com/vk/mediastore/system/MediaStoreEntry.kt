package com.vk.mediastore.system

import android.net.Uri

/** One photo or video of the device's media store: its content uri and pixel size. */
class MediaStoreEntry(val path: Uri, val isVideo: Boolean, val width: Int, val height: Int)
