/*
 * Adapts a Kotlin function to an RxJava Consumer, and the function's return value is discarded.
 */
package com.vk.im.ui.components.attaches_history.attaches

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any?) -> Any?) : Consumer<Any?> {
    override fun accept(value: Any?) {
        function(value)
    }

}
