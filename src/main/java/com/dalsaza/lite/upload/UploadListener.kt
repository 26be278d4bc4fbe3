/*
 * Nests the upload Callback; every call carries the upload's id, so progress and outcome reach the
 * right upload.
 */
package com.dalsaza.lite.upload

import com.vk.dto.common.Attachment

/** Upload progress, told to those who started an upload. */
interface UploadListener {

    interface Callback {
        fun onProgress(id: Int, progress: Int, total: Int)

        fun onUploadSuccess(id: Int, attach: Attachment)

        fun onUploadError(id: Int, attach: Attachment)
    }
}
