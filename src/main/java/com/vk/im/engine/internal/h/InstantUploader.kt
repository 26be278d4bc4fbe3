/*
 * Picks an uploader by attach type and runs it synchronously, and defines the request helpers that
 * the photo and document uploaders share. API methods go through response, which pins the API
 * version and hands back the raw response value for the caller to cast. Files go through post,
 * which sends one file field with retries and a timeout and returns the server's JSON.
 * PhotoUploader and DocUploader each fill GenericUploader's steps with their own method names,
 * field names and result mapping.
 */
package com.vk.im.engine.internal.h

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.ProgressListener
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachStory
import org.json.JSONObject

/** Uploads a message's attach at once, on the calling thread, by the uploader of its kind: photo, document, story. */
internal class InstantUploader(private val env: ImEnvironment) : AttachUploader {

    /**
     * Check this before upload: these three types are the only ones upload accepts, and anything
     * else throws IllegalArgumentException.
     */
    override fun canUpload(attach: Attach): Boolean = attach is AttachImage || attach is AttachDoc || attach is AttachStory

    /**
     * A new uploader is built per call, so no state carries over between attaches; the chosen
     * uploader gets the attach both in its constructor and in upload.
     */
    override fun upload(attach: Attach, listener: ProgressListener): Uploader = when (attach) {
        is AttachImage -> PhotoUploader(env, attach)
        is AttachDoc -> DocUploader(env, attach)
        is AttachStory -> StoryUploader(env, attach)
        else -> throw IllegalArgumentException("Cannot upload $attach")
    }.upload(attach, listener)
}

/**
 * Returns the untyped value under "response", so each caller casts it to JSONObject or JSONArray
 * and a different shape ends in ClassCastException; every method sent through here uses the same
 * fixed version.
 */
private fun ImEnvironment.response(method: MethodCall.Builder): Any =
    apiManager.execute(method.version("5.93").allowRetry(true).build(), VKApiResponseParser { JSONObject(it).get("response") })

/**
 * The uploader passed as ProgressListener receives the post's progress; the retries, their count
 * from AttachUploader and the configured timeout apply to this file post.
 */
private fun ImEnvironment.post(uploader: ProgressListener, url: String, field: String, file: Uri, name: String): JSONObject =
    apiManager.executePost(HttpPostCall.Builder().url(url).file(field, file, name).retryOnError(true)
        .timeout(config.uploadTimeout).retryCount(AttachUploader.uploadRetryCount).build(), uploader, VKApiResponseParser { JSONObject(it) })

private fun Uri.fileName(): String = lastPathSegment ?: "file"

/** A photo to send in a message: photos.getMessagesUploadServer, the file as "photo", photos.saveMessagesPhoto. */
internal class PhotoUploader(env: ImEnvironment, photo: AttachImage) : GenericUploader<AttachImage, String, JSONObject, JSONObject>(env, photo) {

    override fun canUpload(attach: Attach) = attach is AttachImage

    /** The photo's file: its local uri, or the one image a photo from the camera has. */
    override fun getFileUri(): Uri = Uri.parse(attach.localFileUri.ifEmpty { attach.imageList.images.first().url })

    /**
     * Only upload_url is read from the server object; a missing key throws JSONException.
     */
    override fun fetchUploadServer(): String =
        (env.response(MethodCall.Builder().method("photos.getMessagesUploadServer")) as JSONObject).getString("upload_url")

    /**
     * The file is posted under the field name photo, with its last path segment as the name.
     */
    override fun uploadFile(uploadServer: String, file: Uri): JSONObject = env.post(this, uploadServer, "photo", file, file.fileName())

    /**
     * The three values from the upload answer go to the save call unchanged; the save returns an
     * array, and only its first photo is used.
     */
    override fun prepareModels(models: JSONObject): JSONObject = (env.response(MethodCall.Builder().method("photos.saveMessagesPhoto")
        .param("server", models.getInt("server")).param("photo", models.getString("photo")).param("hash", models.getString("hash")))
        as org.json.JSONArray).getJSONObject(0)

    override fun applyUploadResult(models: JSONObject): Attach {
        // Stores the resolved uri, so a camera photo with an empty local uri keeps its image url
        // here from now on.
        attach.localFileUri = getFileUri().toString()
        attach.id = models.getInt("id")
        attach.ownerId = models.getInt("owner_id")
        val sizes = models.getJSONArray("sizes")
        // Each size becomes an Image in array order; an absent width or height becomes -1, while a
        // missing url throws JSONException.
        attach.imageList = ImageList((0 until sizes.length()).map { sizes.getJSONObject(it) }
            .map { Image(it.optInt("width", -1), it.optInt("height", -1), it.getString("url")) })
        return attach
    }
}

/** A document to send in a message: docs.getMessagesUploadServer, the file as "file", docs.save. */
internal class DocUploader(env: ImEnvironment, doc: AttachDoc) : GenericUploader<AttachDoc, String, JSONObject, JSONObject>(env, doc) {

    override fun canUpload(attach: Attach) = attach is AttachDoc

    /**
     * Unlike photos there is no fallback, so the document must carry a local file uri.
     */
    override fun getFileUri(): Uri = Uri.parse(attach.localFileUri)

    override fun fetchUploadServer(): String =
        (env.response(MethodCall.Builder().method("docs.getMessagesUploadServer").param("type", "doc")) as JSONObject).getString("upload_url")

    /**
     * The title, when set, is sent as the file name; otherwise the uri's last segment is used.
     */
    override fun uploadFile(uploadServer: String, file: Uri): JSONObject =
        env.post(this, uploadServer, "file", file, attach.title.ifEmpty { file.fileName() })

    override fun prepareModels(models: JSONObject): JSONObject {
        val save = MethodCall.Builder().method("docs.save").param("file", models.getString("file"))
        // title is added only when non-empty, so an untitled save call carries just the file
        // parameter.
        if (attach.title.isNotEmpty()) save.param("title", attach.title)
        return (env.response(save) as JSONObject).getJSONObject("doc")
    }

    override fun applyUploadResult(models: JSONObject): Attach {
        attach.id = models.getInt("id")
        attach.ownerId = models.getInt("owner_id")
        // optString yields an empty string and optLong yields 0 for absent keys, so missing fields
        // overwrite the attach with empty values rather than failing.
        attach.title = models.optString("title")
        attach.extension = models.optString("ext")
        attach.size = models.optLong("size")
        attach.url = models.optString("url")
        return attach
    }
}
