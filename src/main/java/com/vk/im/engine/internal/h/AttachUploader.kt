/*
 * Adds one shared constant to the Uploader1 contract: the retry count that file posts to upload
 * servers are built with.
 */
package com.vk.im.engine.internal.h

/** Uploads the attaches of the kinds it can: [upload] gives the attach as the server now knows it. */
internal interface AttachUploader : Uploader1 {
    companion object {
        /** How many times a failed file upload is sent again. */
        const val uploadRetryCount = 3
    }
}
