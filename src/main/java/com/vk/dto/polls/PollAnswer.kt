/*
 * Holds one poll answer read from JSON, where usersCount and the user id list both come from the
 * nested users object. Any missing key throws.
 */
package com.vk.dto.polls

import com.vk.core.extensions.toIntArray
import org.json.JSONObject

class PollAnswer(
    val id: Int,
    val text: String,
    val votes: Int,
    val rate: Float,
    private val usersCount: Int,
    val items: List<Int>
) {
    constructor(obj: JSONObject) : this(
        obj.getInt("id"),
        obj.getString("text"),
        obj.getInt("votes"),
        obj.getDouble("rate").toFloat(),
        obj.getJSONObject("users").getInt("count"),
        obj.getJSONObject("users").getJSONArray("items").toIntArray().asList()
    )
}
