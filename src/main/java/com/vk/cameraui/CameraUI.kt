/*
 * Groups the camera screen's types: the States enum of capture modes, Settings with an optional
 * hint, and State, an immutable snapshot of the controls.
 */
package com.vk.cameraui

/** The camera screen's modes, its settings and the state of its controls that CameraUIPositions lays out. */
class CameraUI {

    enum class States {
        PHOTO,
        VIDEO,
        LIVE,
        PING_PONG,
        STORY,
        STORY_VIDEO
    }

    /**
     * The hint is null unless it is given, so readers must handle no hint.
     */
    class Settings(private val hintText: CharSequence? = null) {
        fun hintText(): CharSequence? = hintText
    }

    /**
     * One state of the controls; fromIndex and toIndex index the mode list (-1: no mode) and duration is the time
     * of the move between them.
     */
    class State(
        private val fromIndex: Int = 0,
        private val toIndex: Int = 0,
        private val duration: Long = 0L,
        private val menuOpen: Boolean = false,
        private val flashOn: Boolean = false,
        private val busy: Boolean = false,
        private val recording: Boolean = false,
        private val countdown: Boolean = false,
        private val switching: Boolean = false,
        private val captionAllowed: Boolean = false,
        private val compact: Boolean = false,
        private val expanded: Boolean = false,
        private val flashAllowed: Boolean = false,
        private val flipped: Boolean = false,
        private val fullScreen: Boolean = false,
        private val liveCaption: Boolean = false,
        private val photoFixed: Boolean = false,
        private val sideCollapsed: Boolean = false,
        private val storyAllowed: Boolean = false,
        private val storyMode: Boolean = false,
        private val topLayout: Boolean = false,
        private val zoomAllowed: Boolean = false
    ) {
        /**
         * These are Java-style getters for the constructor fields, and there are no setters. Every
         * flag defaults to false, both indices to 0 and the duration to 0. So State() means the
         * first mode, no move and every control off, and any change to the controls means building
         * a new State.
         */
        fun getFromIndex() = fromIndex
        fun getToIndex() = toIndex
        /**
         * With the default 0 the move between the indices takes no time.
         */
        fun getDuration() = duration
        fun isMenuOpen() = menuOpen
        fun isFlashOn() = flashOn
        fun isBusy() = busy
        fun isRecording() = recording
        fun isCountdown() = countdown
        fun isSwitching() = switching
        fun isCaptionAllowed() = captionAllowed
        fun isCompact() = compact
        fun isExpanded() = expanded
        fun isFlashAllowed() = flashAllowed
        fun isFlipped() = flipped
        fun isFullScreen() = fullScreen
        fun isLiveCaption() = liveCaption
        fun isPhotoFixed() = photoFixed
        fun isSideCollapsed() = sideCollapsed
        fun isStoryAllowed() = storyAllowed
        fun isStoryMode() = storyMode
        fun isTopLayout() = topLayout
        fun isZoomAllowed() = zoomAllowed
    }
}
