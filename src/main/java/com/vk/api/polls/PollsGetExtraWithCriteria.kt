/*
 * Builds a polls.getExtraWithCriteria call and passes the answer's response object to
 * PollExtraWithCriteria.parse.
 */
package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.dto.polls.PollFilterParams
import org.json.JSONObject

/** polls.getExtraWithCriteria: a poll's results counted over the voters that [filter] lets through. */
class PollsGetExtraWithCriteria(ownerId: Int, pollId: Int, isBoard: Boolean, answerIds: List<Int>, filter: PollFilterParams) :
    ApiRequest<PollExtraWithCriteria>("polls.getExtraWithCriteria") {

    init {
        addIntParam("owner_id", ownerId)
        addIntParam("poll_id", pollId)
        addIntParam("is_board", if (isBoard) 1 else 0)
        // The answer ids are joined with commas, so [3, 7] becomes "3,7". An empty list sends an
        // empty string.
        addParam("answer_ids", answerIds.joinToString(","))
        // A filter field that is 0 is left out. A filter whose four fields are all 0 therefore
        // sends no criteria.
        if (filter.sex != 0) addIntParam("sex", filter.sex)
        if (filter.ageFrom != 0) addIntParam("age_from", filter.ageFrom)
        if (filter.ageTo != 0) addIntParam("age_to", filter.ageTo)
        if (filter.cityId != 0) addIntParam("city_id", filter.cityId)
    }

    override fun parseResponse(json: JSONObject) = PollExtraWithCriteria.parse(json.getJSONObject("response"))
}
