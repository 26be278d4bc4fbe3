/*
 * Three account requests: one reads the settings list, parsing each item of response.items into a
 * category in order; the other two only send parameters.
 */
package com.vk.api.account

import com.dalsaza.lite.api.ResultlessAPIRequest
import com.vk.api.base.ApiRequest
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import org.json.JSONObject

/** The user's notification settings, a category each, the do-not-disturb item among them. */
class AccountGetPushSettings : ApiRequest<List<NotificationSettingsCategory>>("account.getPushSettings") {
    override fun parseResponse(json: JSONObject): List<NotificationSettingsCategory> {
        // getJSONObject and getJSONArray throw JSONException when response or items is absent.
        val items = json.getJSONObject("response").getJSONArray("items")
        return List(items.length()) { NotificationSettingsCategory(items.getJSONObject(it)) }
    }
}

/** Sets the notifications of category [key] to [value], one of its options. */
class AccountSetPushSettings(key: String, value: String) : ResultlessAPIRequest("account.setPushSettings") {
    init {
        // The key and value are sent exactly as given.
        param("key", key)
        param("value", value)
    }
}

/** Do not disturb: for [time] seconds, -1 until turned off; 0 turns it off. */
class AccountSetSilenceMode(time: Int) : ResultlessAPIRequest("account.setSilenceMode") {
    init {
        param("time", time)
    }
}
