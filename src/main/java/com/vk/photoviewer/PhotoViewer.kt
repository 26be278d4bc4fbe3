package com.vk.photoviewer

/** The full-screen photo viewer; each page shows one [PhotoState]. */
class PhotoViewer {

    /** What the viewer needs of a photo: its size and where to load it from. */
    interface PhotoState {
        var width: Int
        var height: Int
        var displayPath: String
        val originalPath: String
        val pathSegments: List<String>
    }
}
