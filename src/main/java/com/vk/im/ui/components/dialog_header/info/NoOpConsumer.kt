/*
 * Consumer that ignores every Boolean it receives, including null.
 */
package com.vk.im.ui.components.dialog_header.info

import io.reactivex.functions.Consumer

internal object NoOpConsumer : Consumer<Boolean> {
    override fun accept(value: Boolean?) {}
}
