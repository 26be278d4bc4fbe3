/*
 * Turns the story upload answer into StoryUploadModels, built from the story object's id, its
 * owner id and the story object's whole JSON text.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.models.attaches.upload.StoryUploadModels
import org.json.JSONObject

/** Reads the story upload server's answer: `{"response": {"story": {"id", "owner_id", ...}}}`. */
object StoriesUploadParser : VKApiResponseParser<StoryUploadModels> {
    override fun parse(response: String): StoryUploadModels {
        // Each getJSONObject and getInt throws JSONException on a missing or mistyped key, so a
        // malformed answer fails the parse instead of giving zeros.
        val story = JSONObject(response).getJSONObject("response").getJSONObject("story")
        return StoryUploadModels(story.getInt("id"), story.getInt("owner_id"), story.toString())
    }
}
