/*
 * Turns a poster upload result into the pending post request's execution, attaching the uploaded
 * photo first.
 */
package com.vk.newsfeed.posting

import com.vk.api.o.NewPostRequest
import com.vk.api.o.PosterUpload1
import com.vk.dto.newsfeed.entries.NewsEntry
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PhotoAttachRequestMapper(private val request: NewPostRequest) : Function<PosterUpload1.UploadResult, ObservableSource<out NewsEntry>> {

    override fun apply(uploadResponse: PosterUpload1.UploadResult): Observable<NewsEntry> {
        // Only nonzero id and owner id add an attachment, e.g. ownerId 5 and id 7 add "photo5_7_"
        // followed by the post hash; otherwise the post runs without it.
        if (uploadResponse.id != 0 && uploadResponse.ownerId != 0) {
            request.addAttachment("photo" + uploadResponse.ownerId + '_' + uploadResponse.id + '_' + uploadResponse.postHash)
        }

        return request.exec()
    }
}
