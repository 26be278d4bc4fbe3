package com.vk.im.engine.internal.h

import com.vk.im.engine.internal.ProgressListener
import com.vk.im.engine.models.attaches.Attach

/** Uploads the attaches of the kinds it can: [upload] gives the attach as the server now knows it. */
internal interface AttachUploader {
    fun canUpload(attach: Attach): Boolean

    fun upload(attach: Attach, listener: ProgressListener): Uploader

    companion object {
        /** How many times a failed file upload is sent again. */
        const val uploadRetryCount = 3
    }
}
