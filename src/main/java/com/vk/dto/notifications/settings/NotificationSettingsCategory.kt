/*
 * Wraps one category's JSON and reads its fields from it; id is required, so a category without
 * one throws JSONException.
 */
package com.vk.dto.notifications.settings

import org.json.JSONObject

/**
 * A kind of notification with the setting the user chose for it (one of its options), as account.getPushSettings
 * gives it; the do-not-disturb item has the type "do_not_disturb". The JSON is kept, so a screen can hand it on.
 */
class NotificationSettingsCategory(val json: JSONObject) {
    val id: String = json.getString("id")
    val type: String = json.optString("type")
    val title: String = json.optString("title")
    /**
     * Reads and writes the kept JSON itself, so a changed value travels with the JSON when it is
     * handed on.
     */
    var value: String
        get() = json.optString("value")
        set(value) {
            json.put("value", value)
        }
    val options: List<String> = json.optJSONArray("options")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
}
