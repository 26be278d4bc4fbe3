/*
 * Chooses a poll background from JSON. A photo object wins; otherwise background.type selects the
 * gradient or tile parser.
 */
package com.vk.dto.polls

import org.json.JSONObject

class PollBackgroundParser internal constructor() {
    /**
     * Widens an int to a long, keeping its 32 bits as unsigned, so -1 gives 4294967295.
     */
    fun toUnsignedLong(x: Int) = x.toLong() and 0xFFFFFFFFL

    fun parse(json: JSONObject): PollBackground? {
        if (json.optJSONObject("photo") != null)
            return json.optJSONObject("photo")?.let { PhotoPoll.parse(it) }
        json.optJSONObject("background")
            ?.let {
                // Any other type throws, while a missing background returns null.
                return when (val type = it.getString("type")) {
                    "gradient" -> PollGradient.parse(it)
                    "tile" -> PollTile.parse(it)
                    else -> throw Exception("Illegal poll background type = $type")
                }
            }
        return null
    }
}
