/*
 * An Rx error consumer that hands each received throwable to L.d.
 */
package com.vk.fave.fragments

import com.dalsaza.lite.utils.L
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(p0: Throwable?) {
        L.d(p0)
    }
}
