package com.vk.music.view

import java.util.concurrent.ThreadFactory

private object MusicThumbsThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "music-thumbs-thread")
        // Priority 2 is below Thread.NORM_PRIORITY (5), so thumbnail threads yield to
        // normal-priority work.
        thread.priority = 2
        return thread
    }
}
