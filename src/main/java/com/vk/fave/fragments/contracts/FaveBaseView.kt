/*
 * Lets a presenter push each loaded page of faves to the screen showing them.
 */
package com.vk.fave.fragments.contracts

/** A screen of faves: it shows each page of [T] loaded, a refresh replacing what it shows. */
interface FaveBaseView<T> {
    fun onResultLoaded(result: T, refresh: Boolean)
}
