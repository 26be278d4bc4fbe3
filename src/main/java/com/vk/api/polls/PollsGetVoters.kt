/*
 * Builds a polls.getVoters call for one answer, one page at a time through offset and count, and
 * reduces the answer to a list of user ids.
 */
package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.dto.polls.PollFilterParams
import org.json.JSONObject

/** polls.getVoters: the ids of the users who chose an answer, among those [filter] lets through. */
class PollsGetVoters(ownerId: Int, pollId: Int, answerId: Int, filter: PollFilterParams?, offset: Int, count: Int) :
    ApiRequest<List<Int>>("polls.getVoters") {

    init {
        addIntParam("owner_id", ownerId)
        addIntParam("poll_id", pollId)
        // The single answer id is sent under answer_ids. parseResponse reads only the first
        // element of the response array.
        addIntParam("answer_ids", answerId)
        addIntParam("offset", offset)
        addIntParam("count", count)
        // A null filter and a filter of all zeros both send no criteria.
        filter?.let {
            if (it.sex != 0) addIntParam("sex", it.sex)
            if (it.ageFrom != 0) addIntParam("age_from", it.ageFrom)
            if (it.ageTo != 0) addIntParam("age_to", it.ageTo)
            if (it.cityId != 0) addIntParam("city_id", it.cityId)
        }
    }

    override fun parseResponse(json: JSONObject): List<Int> {
        // Expects response[0].users.items to be a plain array of ids. If any level is missing, the
        // getJSON calls throw.
        val users = json.getJSONArray("response").getJSONObject(0).getJSONObject("users").getJSONArray("items")
        return List(users.length()) { users.getInt(it) }
    }
}
