/*
 * Lets a screen ask whether the last load failed and start a new attempt.
 */
package com.vk.catalog.core.presenter

/** A catalog presenter whose last load can fail and be tried again. */
interface CatalogPresenter {
    fun hasLoadError(): Boolean
    fun retry()
}
