package com.vk.newsfeed.holders.inline

import com.dalsaza.lite.PhotoViewer

/** What the photo viewer of an inline comment tells its holder: nothing is kept about it. */
class PhotoViewerHelper : PhotoViewer.Callback {
    override fun onDismissed(viewer: PhotoViewer) {}
}
