/*
 * Adapts an optional no-argument callback to OpenCallback, invoking it on success and skipping it
 * when null.
 */
package com.vk.wall.thread

import com.vk.common.links.OpenCallback

class OpenCallbackAdapter(private val onCompleted: (() -> Unit)?) : OpenCallback {

    override fun onSuccess() {
        onCompleted?.invoke()
    }
}
