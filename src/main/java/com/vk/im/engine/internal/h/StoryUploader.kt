/*
 * Uploads a story photo or video. It asks the stories API for an upload URL, posts the file there,
 * then copies the returned id, owner and story entry into the attach. The photo or video choice
 * comes from attach.isPhoto and selects both the API method and the form field and file name used
 * in the post.
 */
package com.vk.im.engine.internal.h

import android.net.Uri

import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.StoriesUploadParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.upload.StoryUploadModels

import org.json.JSONObject

import java.util.Locale

internal class StoryUploader(environment: ImEnvironment, story: AttachStory)     : GenericUploader<AttachStory, String, StoryUploadModels, StoryUploadModels>(environment, story) {

    override fun getFileUri(): Uri = Uri.fromFile(attach.file)
    override fun prepareModels(models: StoryUploadModels): StoryUploadModels = models

    override fun applyUploadResult(models: StoryUploadModels): Attach {
        attach.id = models.id
        attach.ownerId = models.ownerId
        // Built from the two fields set just above, so they must be assigned first; ownerId 5 and
        // id 7 give a path ending in story5_7.
        attach.url = "https://vk.com/story${attach.ownerId}_${attach.id}"
        attach.storyEntry = models.storyEntry
        return attach
    }

    override fun canUpload(attach: Attach): Boolean {
        return attach is AttachStory
    }

    override fun uploadFile(uploadServer:  String, file: Uri): StoryUploadModels {
        // Photos are sent as field photo named image.jpg and anything else as video_file named
        // video.mp4. Failed requests are retried, with the count taken from
        // AttachUploader.uploadRetryCount.
        val call = HttpPostCall.Builder()
                .url(uploadServer)
                .file(if (attach.isPhoto) "photo" else "video_file", file, if (attach.isPhoto) "image.jpg" else "video.mp4")
                .retryOnError(true)
                .timeout(env.config.uploadTimeout)
                .retryCount(AttachUploader.uploadRetryCount)
                .build()

        return env.apiManager.executePost(call, this, StoriesUploadParser)
    }

    override fun fetchUploadServer(): String {
        val storage = attach.uploadParams
        val location = storage.location
        var cameraType = storage.cameraType
        // Only values that are set are sent: a non-empty mask or camera type, a non-zero section,
        // a location and an entry point. add_to_news is sent as 1 or 0, and ref is sent as im
        // every time.
        val builder = MethodCall.Builder().method(if (attach.isPhoto) "stories.getPhotoUploadServer" else "stories.getVideoUploadServer")
                .version("5.93")
        with(builder) {
            allowRetry(true)
            if (storage.maskId.isNotEmpty()) {
                builder.param("mask_id", storage.maskId)
            }
            if (storage.sectionId != 0) {
                builder.param("section_id", storage.sectionId)
            }
            location?.apply {
                builder.param("latitude", latitude.toString())
                builder.param("longitude", longitude.toString())
            }
            if (cameraType.isNotEmpty()) {
                // Lower-cased with a fixed locale so the value does not change with the device
                // language.
                cameraType = cameraType.lowercase(Locale.ENGLISH)
                builder.param("camera_type", cameraType)
            }
            builder.param("add_to_news", if (storage.addToNews) 1 else 0)
            if (storage.entryPoint != null) {
                builder.param("entry_point", storage.entryPoint!!)
            }
            builder.param("ref", "im")
        }


        return env.apiManager.execute(builder.build(), object : VKApiResponseParser<String> {
            override fun parse(responce: String): String {
                // Throws if response or upload_url is missing from the reply.
                return JSONObject(responce).getJSONObject("response")
                        .getString("upload_url")
            }
        })
    }

    fun isVideo() = !attach.isPhoto
    fun getConvertedUri(): Uri? {
        // Needs videoParams to be set; a null value throws here.
        return env.config.storyConverter.convert(attach.videoParams!!, this)
    }
}
