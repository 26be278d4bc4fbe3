/*
 * Three hooks whose bodies are empty. They ignore the presenter passed in and return immediately.
 */
package com.vk.newsfeed.posting

/** The composer's section lifecycle: what a section does on stop, resume and pause when it has nothing of its own. */
object PostingLifecycle {
    fun onStop(presenter: SettingsPostingPresenterContract) {}
    fun onResume(presenter: SettingsPostingPresenterContract) {}
    fun onPause(presenter: SettingsPostingPresenterContract) {}
}
