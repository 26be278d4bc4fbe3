package com.vk.photoviewer

/** The photo viewer's pages; each page reports to [callbacks]. */
class PhotoAdapter(val callbacks: PhotoAdapterCallbacks)
