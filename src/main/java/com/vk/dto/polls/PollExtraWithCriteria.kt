/*
 * Parses a filtered poll result from a required poll object, a required answers array and an
 * optional criteria object.
 */
package com.vk.dto.polls

import org.json.JSONObject

/**
 * A poll's results under a filter: the poll, each answer's result, and the criteria the voters can be filtered by
 * (null when the poll has no votes to filter).
 */
class PollExtraWithCriteria(val poll: Poll, val answers: List<PollExtra1>, val criteria: Criteria?) {

    /** The cities the voters come from (id to title); sex and age can always be chosen. */
    class Criteria(val cities: List<Pair<Int, String>>)

    companion object {
        fun parse(json: JSONObject): PollExtraWithCriteria {
            val answers = json.getJSONArray("answers")
            // No criteria object gives null criteria; a criteria object without cities gives an
            // empty city list.
            val criteria = json.optJSONObject("criteria")?.let { c ->
                val cities = c.optJSONArray("cities")
                Criteria(if (cities == null) emptyList() else List(cities.length()) {
                    cities.getJSONObject(it).let { city -> city.getInt("id") to city.getString("title") }
                })
            }
            // Each answer needs id, text, votes and rate, or the getter throws JSONException; a
            // rate of 33.3 becomes the float 33.3f.
            return PollExtraWithCriteria(Poll(json.getJSONObject("poll")), List(answers.length()) {
                answers.getJSONObject(it).let { a -> PollExtra1(a.getInt("id"), a.getString("text"), a.getInt("votes"), a.getDouble("rate").toFloat()) }
            }, criteria)
        }
    }
}
