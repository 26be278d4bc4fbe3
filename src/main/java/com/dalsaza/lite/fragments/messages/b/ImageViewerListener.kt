package com.dalsaza.lite.fragments.messages.b

import com.vk.bridges.ImageViewer
import com.vk.im.engine.models.attaches.Attach

/** The message view's images in the viewer: the attaches it shows, opened from that content. */
internal class ImageViewerListener(private val content: ContentCallbackImpl, val attaches: List<Attach>) : ImageViewer.Listener
