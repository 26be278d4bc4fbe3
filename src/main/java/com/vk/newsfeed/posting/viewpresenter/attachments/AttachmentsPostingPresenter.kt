/*
 * Keeps the draft's ordered attachment list and redraws the view after each addition. One activity
 * result can add in two ways at once. An "attachment" extra is added directly. For REQUEST_ATTACH,
 * the result file from SelectionContext is uploaded on an io thread in three steps: get an upload
 * url, post the file there, then save it. The saved Photo is added back on the main thread.
 * PostingPresenter reads the list for its content check and for publish.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.PhotoAttachment
import com.vk.api.base.ApiConfig
import com.vk.api.base.ApiRequest
import com.vk.api.internal.HttpPostCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.attachpicker.SelectionContext
import com.vk.core.util.ToastUtils
import com.vk.dto.common.Attachment
import com.vk.dto.photo.Photo
import com.vk.newsfeed.posting.PostingPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File

/**
 * The attachments of the post being written: each one picked for it (an activity result with an "attachment") is
 * added, and a photo from the picker once it is uploaded for the wall.
 */
class AttachmentsPostingPresenter(private val postingPresenter: PostingPresenter, private val view: AttachmentsPostingViewController) {

    private val attachments = ArrayList<Attachment>()

    /**
     * Returns the same list object typed as read-only, so callers also see attachments added
     * later.
     */
    fun getAttachments(): List<Attachment> = attachments

    fun addAttachment(attachment: Attachment) {
        attachments.add(attachment)
        view.showAttachments(attachments)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result that is not OK adds nothing, neither the extra nor the upload.
        if (resultCode != Activity.RESULT_OK) return
        data?.getParcelableExtra<Attachment>(KEY_ATTACHMENT)?.let { addAttachment(it) }
        if (requestCode == REQUEST_ATTACH) SelectionContext.getResultFile(data)?.let { upload(it) }
    }

    /** photos.getWallUploadServer, the file posted there as "photo", then photos.saveWallPhoto: the photo joins the post. */
    private fun upload(file: File) {
        // The three blocking calls run in order inside one callable. Any exception, including a
        // missing JSON key, goes to the error toast and adds nothing.
        Observable.fromCallable {
            val url = WallUploadServerRequest().execute()
            // The file is posted under the field name "photo" with its own file name. The call
            // retries on error, with a retry count of 2.
            val call = HttpPostCall.Builder().url(url).file("photo", Uri.fromFile(file), file.name).retryOnError(true).retryCount(2).build()
            // The upload server's reply is parsed into a JSONObject and passed to the save request
            // as it is.
            SaveWallPhotoRequest(ApiConfig.apiManager!!.executePost(call, null, VKApiResponseParser { JSONObject(it) })).execute()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ addAttachment(PhotoAttachment(it)) }, { ToastUtils.show(R.string.error) })
    }

    private class WallUploadServerRequest : ApiRequest<String>("photos.getWallUploadServer") {
        /**
         * Reads response.upload_url. A missing key throws and fails the whole upload.
         */
        override fun parseResponse(json: JSONObject): String = json.getJSONObject("response").getString("upload_url")
    }

    private class SaveWallPhotoRequest(upload: JSONObject) : ApiRequest<Photo>("photos.saveWallPhoto") {
        init {
            // server, photo and hash are copied unchanged from the upload server's reply. A
            // missing field throws while the request is being built.
            param("server", upload.getInt("server"))
            param("photo", upload.getString("photo"))
            param("hash", upload.getString("hash"))
        }

        /**
         * The saved photo is built from the first element of the response array.
         */
        override fun parseResponse(json: JSONObject) = Photo(json.getJSONArray("response").getJSONObject(0))
    }

    companion object {
        const val KEY_ATTACHMENT = "attachment"
        const val REQUEST_ATTACH = 10001
    }
}
