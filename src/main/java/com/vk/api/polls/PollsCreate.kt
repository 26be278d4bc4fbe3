/*
 * Builds a polls.create call from the poll's fields and wraps the returned poll in a
 * PollAttachment.
 */
package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.dalsaza.lite.attachments.PollAttachment
import com.vk.dto.polls.Poll
import org.json.JSONArray
import org.json.JSONObject

/** polls.create: a new poll of [ownerId] with its answers; [endDate] (unix time) 0 for no time limit. */
class PollsCreate(ownerId: Int, question: String, answers: List<String>, isAnonymous: Boolean, endDate: Long) :
    ApiRequest<PollAttachment>("polls.create") {

    init {
        addIntParam("owner_id", ownerId)
        addParam("question", question)
        // All answers go as one JSON array string, so Yes and No become ["Yes","No"].
        addParam("add_answers", JSONArray(answers).toString())
        addIntParam("is_anonymous", if (isAnonymous) 1 else 0)
        // A zero or negative endDate sends no end_date at all.
        if (endDate > 0) addParam("end_date", endDate.toString())
    }

    override fun parseResponse(json: JSONObject) = PollAttachment(Poll(json.getJSONObject("response")))
}
