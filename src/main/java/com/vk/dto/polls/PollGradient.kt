/*
 * Parses a gradient background: id and colour are required, angle falls back to 0, and point
 * entries that are not objects are skipped.
 */
package com.vk.dto.polls

import android.graphics.Color
import org.json.JSONObject

/** A gradient background of a poll: its angle and colour stops. Colours come without '#'. */
class PollGradient(id: Int, color: Int, val angle: Int, val points: List<GradientPoint>) : PollBackground(id, color) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject): PollGradient {
            val array = json.getJSONArray("points")
            val points = (0 until array.length()).mapNotNull { i ->
                array.optJSONObject(i)?.let {
                    // Color.parseColor throws IllegalArgumentException for a bad colour; "ff0000"
                    // becomes "#ff0000", which is opaque red.
                    GradientPoint(it.getDouble("position").toFloat(), Color.parseColor("#" + it.getString("color")))
                }
            }
            return PollGradient(json.getInt("id"), Color.parseColor("#" + json.getString("color")),
                json.optInt("angle"), points)
        }
    }
}
