/*
 * Parses the side menu into MenuInfo entries.
 */
package com.vk.dto.menu

import org.json.JSONObject

/** The side menu: its items, each with whether it holds something new. */
class MenuResponse(val items: List<MenuInfo>) {
    companion object {
        @JvmStatic
        fun parseMenu(json: JSONObject): MenuResponse {
            val array = json.optJSONArray("items")
            // A missing items array gives an empty list, non-object elements are skipped, and a
            // missing key throws JSONException; new defaults to false.
            val items = (0 until (array?.length() ?: 0)).mapNotNull { i ->
                array!!.optJSONObject(i)?.let { MenuInfo(it.getString("key"), it.optBoolean("new")) }
            }
            return MenuResponse(items)
        }
    }
}
