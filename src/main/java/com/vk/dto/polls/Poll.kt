/*
 * Holds a poll with its answers, read from the API's JSON or from the stream and written back to
 * the stream. The Serializer constructor reads in serializeTo's order. Each answer's stream form
 * is a JSON string parsed by the same PollAnswer constructor the API path uses.
 */
package com.vk.dto.polls

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** A poll: ids, question, the number of votes, anonymity, whether it stands in a board topic, and its answers. */
class Poll @JvmOverloads constructor(
    val id: Int,
    val ownerId: Int,
    val question: String,
    val votesCount: Int,
    val isAnonymous: Boolean,
    val isBoard: Boolean,
    val options: List<PollOption> = emptyList()
) : Serializer.StreamParcelableAdapter() {

    /**
     * Kotlin evaluates arguments left to right, so the answer count is read after the two flags,
     * matching the write order.
     */
    constructor(s: Serializer) : this(s.readInt(), s.readInt(), s.readString()!!, s.readInt(), s.readBoolean(), s.readBoolean(),
        List(s.readInt()) { PollAnswer(JSONObject(s.readString()!!)) })

    /** A poll as the API gives it: id, owner_id, question, votes, anonymous, is_board and answers. */
    constructor(json: JSONObject) : this(json.getInt("id"), json.getInt("owner_id"), json.optString("question"), json.optInt("votes"),
        json.optBoolean("anonymous"), json.optBoolean("is_board"),
        json.optJSONArray("answers")?.let { a -> List(a.length()) { PollAnswer(a.getJSONObject(it)) } } ?: emptyList())

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(question)
        s.writeInt(votesCount)
        s.writeBoolean(isAnonymous)
        s.writeBoolean(isBoard)
        // Each answer as the JSON it is read from; its voters are kept as their ids.
        s.writeInt(options.size)
        // The written voter count is the size of the answer's kept voter list, not a separate
        // number.
        options.forEach {
            s.writeString(JSONObject().put("id", it.id).put("text", it.text).put("votes", it.votes).put("rate", it.rate.toDouble())
                .put("users", JSONObject().put("count", it.items.size).put("items", org.json.JSONArray(it.items))).toString())
        }
    }

    /** Two copies of one poll are equal when their counts and answers' votes are too. */
    override fun equals(other: Any?): Boolean = other is Poll && other.id == id && other.ownerId == ownerId &&
        other.votesCount == votesCount && other.options.map { it.id to it.votes } == options.map { it.id to it.votes }

    /**
     * Equal polls share id and ownerId, so this agrees with equals: id 3 and ownerId -10 give
     * 3*31-10 = 83.
     */
    override fun hashCode(): Int = id * 31 + ownerId

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Poll> = PollCreator()
    }
}
