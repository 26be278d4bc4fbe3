/*
 * Gives each BaseScreenPresenter default a static body. @JvmStatic lets Java code call these on
 * the class itself rather than through its instance.
 */
package com.vk.screen

/** The default steps of a BaseScreenPresenter: a presenter is made by its view, so it is attached; the rest do nothing. */
object BaseScreenPresenterHelper {
    /**
     * The presenter argument is never read, so every presenter that keeps this default reports
     * itself attached.
     */
    @JvmStatic
    fun isAttached(presenter: BaseScreenPresenter): Boolean = true

    @JvmStatic
    fun refresh(presenter: BaseScreenPresenter) {}

    @JvmStatic
    fun onStart(presenter: BaseScreenPresenter) {}

    @JvmStatic
    fun onResume(presenter: BaseScreenPresenter) {}

    @JvmStatic
    fun onPause(presenter: BaseScreenPresenter) {}

    @JvmStatic
    fun onDestroy(presenter: BaseScreenPresenter) {}
}
