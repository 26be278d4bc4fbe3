/*
 * One shared, stateless instance that turns every search error into a toast through ThrowableExt.
 */
package com.vk.catalog.core.presenter

import com.vk.api.base.ThrowableExt
import io.reactivex.functions.Consumer

/** A search failed: the user is told. */
internal object SearchErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) = ThrowableExt.showToastError(e)
}
