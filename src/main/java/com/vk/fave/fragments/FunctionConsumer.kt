/*
 * An Rx consumer that passes each value to the wrapped function and discards the function's
 * result.
 */
package com.vk.fave.fragments

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val `function`: (Any?) -> Any) : Consumer<Any> {
    override fun accept(p0: Any?) {
        `function`(p0)
    }
}
