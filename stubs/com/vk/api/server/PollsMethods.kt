package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's poll methods (polls.create, polls.getExtraWithCriteria, polls.getVoters) over an
 * in-memory store of the polls the clients create and their votes. A filter of voters by sex, age or city lets
 * through only voters known to match; the store knows none of these about its voters, so a filter of any of them
 * leaves no votes.
 */
internal object PollsMethods {

    private class StoredPoll(val id: Int, val ownerId: Int, val question: String, val anonymous: Boolean, val endDate: Long,
                             val answers: List<Pair<Int, String>>) {
        /** Answer id -> the ids of the users who chose it. */
        val votes = LinkedHashMap<Int, MutableList<Int>>()
    }

    private val polls = HashMap<Pair<Int, Int>, StoredPoll>()
    private var lastId = 0

    init {
        fun method(name: String, handler: (ApiServer.Call) -> Any) =
            ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

        method("polls.create") { call ->
            val question = call.string("question").trim()
            val answers = JSONArray(call.string("add_answers"))
            // Any number of answers is kept, whereas the VK API's polls.create accepts at most 10.
            val texts = List(answers.length()) { answers.getString(it).trim() }.filter { it.isNotEmpty() }
            if (question.isEmpty() || texts.size < 2) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: a question and two answers are needed")
            val ownerId = call.optInt("owner_id") ?: call.userId
            val poll = StoredPoll(++lastId, ownerId, question, call.optInt("is_anonymous") == 1,
                call.optString("end_date")?.toLongOrNull() ?: 0, texts.map { ++lastId to it })
            polls[ownerId to poll.id] = poll
            toJson(poll, null)
        }
        method("polls.getExtraWithCriteria") { call ->
            val poll = find(call)
            val filtered = call.optInt("sex") != null || call.optInt("age_from") != null || call.optInt("age_to") != null || call.optInt("city_id") != null
            val ids = call.optString("answer_ids")?.split(',')?.mapNotNull { it.toIntOrNull() }?.toSet()
            val counted = poll.answers.filter { ids == null || it.first in ids }.map { (id, text) -> Triple(id, text, if (filtered) 0 else poll.votes[id]?.size ?: 0) }
            val total = counted.sumOf { it.third }
            val answers = JSONArray()
            counted.forEach { (id, text, votes) ->
                answers.put(JSONObject().put("id", id).put("text", text).put("votes", votes).put("rate", if (total == 0) 0.0 else votes * 100.0 / total))
            }
            val response = JSONObject().put("poll", toJson(poll, call.userId)).put("answers", answers)
            if (poll.votes.values.any { it.isNotEmpty() }) response.put("criteria", JSONObject().put("cities", JSONArray()))
            response
        }
        method("polls.getVoters") { call ->
            val poll = find(call)
            if (poll.anonymous) throw ApiServer.Error(250, "Access to the poll's voters denied: the poll is anonymous")
            val filtered = call.optInt("sex") != null || call.optInt("age_from") != null || call.optInt("age_to") != null || call.optInt("city_id") != null
            val result = JSONArray()
            call.string("answer_ids").split(',').mapNotNull { it.toIntOrNull() }.forEach { answer ->
                val voters = if (filtered) emptyList() else poll.votes[answer] ?: emptyList<Int>()
                val offset = call.optInt("offset") ?: 0
                result.put(JSONObject().put("answer_id", answer).put("users", JSONObject().put("count", voters.size)
                    .put("items", JSONArray(voters.drop(offset).take(call.optInt("count") ?: 100)))))
            }
            result
        }
    }

    private fun find(call: ApiServer.Call): StoredPoll =
        polls[call.int("owner_id") to call.int("poll_id")] ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: no such poll")

    private fun toJson(poll: StoredPoll, userId: Int?): JSONObject {
        val total = poll.votes.values.sumOf { it.size }
        val answers = JSONArray()
        poll.answers.forEach { (id, text) ->
            val voters = poll.votes[id] ?: emptyList<Int>()
            answers.put(JSONObject().put("id", id).put("text", text).put("votes", voters.size)
                .put("rate", if (total == 0) 0.0 else voters.size * 100.0 / total)
                .put("users", JSONObject().put("count", voters.size).put("items", JSONArray(if (poll.anonymous) emptyList() else voters))))
        }
        return JSONObject().put("id", poll.id).put("owner_id", poll.ownerId).put("question", poll.question).put("votes", total)
            .put("anonymous", poll.anonymous).put("is_board", false).put("end_date", poll.endDate).put("answers", answers)
    }
}
