/*
 * Pairs an attach with the Future that runs its upload, so isDone follows that future.
 * DefaultUploader declines every attach and throws if asked to upload one.
 */
package com.vk.im.engine.internal.h

import com.vk.im.engine.internal.ProgressListener
import com.vk.im.engine.models.attaches.Attach

import java.util.concurrent.Future

internal class Uploader(private val attach: Attach, private val upload: Future<*>) {
    val isDone: Boolean
        get() = upload.isDone

    fun getAttach(): Attach {
        return attach
    }

    /** Uploads nothing: the uploader where no other takes an attach. */
    object DefaultUploader : Uploader1 {
        override fun canUpload(attach: Attach) = false

        override fun upload(attach: Attach, listener: ProgressListener): Uploader = throw IllegalArgumentException("No uploader for $attach")
    }
}
