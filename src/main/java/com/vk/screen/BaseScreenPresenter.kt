/*
 * Lets a presenter override only the lifecycle steps it needs. Because isAttached defaults to
 * true, a caller that checks it before touching the view goes ahead unless the presenter overrides
 * it.
 */
package com.vk.screen

/**
 * A screen's presenter: it follows the life of its view. Each step does nothing unless the presenter
 * overrides it; BaseScreenPresenterHelper holds these defaults for Java callers.
 */
interface BaseScreenPresenter {
    fun isAttached(): Boolean = BaseScreenPresenterHelper.isAttached(this)
    fun refresh() = BaseScreenPresenterHelper.refresh(this)
    fun onStart() = BaseScreenPresenterHelper.onStart(this)
    fun onResume() = BaseScreenPresenterHelper.onResume(this)
    fun onPause() = BaseScreenPresenterHelper.onPause(this)
    /**
     * The only step whose default is written inline rather than passed to
     * BaseScreenPresenterHelper.
     */
    fun onViewDestroyed() {}
    fun onDestroy() = BaseScreenPresenterHelper.onDestroy(this)
}
