/*
 * Publishes a story file on one background thread: it asks for an upload server by file type,
 * posts the file there with retries and toasts the result. It also tells whether communities can
 * publish, and filters containers down to those worth showing.
 */
package com.vk.stories

import android.net.Uri
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Groups
import com.vk.api.base.ApiConfig
import com.vk.api.base.ApiRequest
import com.vk.api.internal.HttpPostCall
import com.vk.core.util.ToastUtils
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryUploadParams
import com.vk.im.engine.internal.api_parsers.StoriesUploadParser
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors

/**
 * The user's stories: a picture or clip is published in the background (the upload server of
 * stories.getPhotoUploadServer or getVideoUploadServer, then the file posted to it); a toast tells how it went. And
 * the stories of an owner to show.
 */
object StoriesController {
    /**
     * A single thread, so uploads run one at a time in the order they were started.
     */
    private val uploads = Executors.newSingleThreadExecutor()

    /** Only a community the user manages can publish stories. */
    @JvmStatic
    fun canPublishToGroups(): Boolean = Groups.hasManagedGroups()

    @JvmStatic
    fun startStoryUpload(file: File, params: StoryUploadParams) {
        // Only a name ending in .mp4 counts as a video; the check is case-sensitive, and any other
        // file goes as a photo.
        val video = file.name.endsWith(".mp4")
        uploads.execute {
            try {
                val url = UploadServerRequest(video, params).execute()
                // The form field is video_file for clips and photo for pictures; a failed post is
                // retried up to two times.
                val call = HttpPostCall.Builder().url(url).file(if (video) "video_file" else "photo", Uri.fromFile(file), file.name)
                    .retryOnError(true).retryCount(2).build()
                // apiManager!! throws when it is null, and the catch below turns that into the
                // error toast as well.
                ApiConfig.apiManager!!.executePost(call, null, StoriesUploadParser)
                ToastUtils.show(R.string.stories_upload_done)
            } catch (e: Exception) {
                ToastUtils.show(R.string.stories_upload_error)
            }
        }
    }

    private class UploadServerRequest(video: Boolean, params: StoryUploadParams) :
        ApiRequest<String>(if (video) "stories.getVideoUploadServer" else "stories.getPhotoUploadServer") {
        init {
            // add_to_news is 1 when the story also goes to the user's own stories.
            param("add_to_news", if (params.isSendToMyStory()) 1 else 0)
            // A negative ownerId is a community, and its id is sent positive: -42 gives group_id
            // 42. A user's own story sends no group_id.
            if (params.ownerId < 0) param("group_id", -params.ownerId)
        }

        /**
         * The upload address is read from response.upload_url; a missing key throws JSONException.
         */
        override fun parseResponse(json: JSONObject): String = json.getJSONObject("response").getString("upload_url")
    }

    /** Where a story viewer was opened from. */
    enum class SourceType { PROFILE }

    /** The containers of owner [ownerId] to show: those that hold stories. */
    fun prepareStories(stories: ArrayList<StoriesContainer>, ownerId: Int): ArrayList<StoriesContainer> =
            ArrayList(stories.filter { it.hasStories() })
}
