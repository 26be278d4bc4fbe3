/*
 * RxJava error consumer that hands each throwable to L.d without rethrowing it.
 */
package com.vk.menu

import com.dalsaza.lite.utils.L
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.d(e)
    }
}
