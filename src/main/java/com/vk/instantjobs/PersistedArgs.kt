/*
 * Holds job arguments as typed key/value pairs inside an org.json JSONObject. They are saved as a
 * JSON string by toJsonString and rebuilt by fromJson.
 */
package com.vk.instantjobs

import org.json.JSONObject

class PersistedArgs private constructor(
        private val jo: JSONObject
) {
    public constructor(): this(JSONObject())

    fun toJsonString(): String = jo.toString()

    fun putDouble(key: String, value: Double) {
        // Putting an existing key overwrites it; org.json rejects NaN or infinite doubles with
        // JSONException.
        jo.put(key, value)
    }

    fun putInt(key: String, value: Int) {
        jo.put(key, value)
    }

    fun putLong(key: String, value: Long) {
        jo.put(key, value)
    }

    fun putString(key: String, value: String) {
        jo.put(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        jo.put(key, value)
    }

    /**
     * Each getter throws JSONException when the key is absent or cannot be coerced, so check has
     * first for optional keys.
     */
    fun getBoolean(key: String) = jo.getBoolean(key)

    fun getInt(key: String) = jo.getInt(key)

    fun getLong(key: String) = jo.getLong(key)

    fun getDouble(key: String) = jo.getDouble(key)

    fun getString(key: String): String = jo.getString(key)

    fun has(key: String) = jo.has(key)

    companion object {

        fun fromJson(from: String): PersistedArgs {
            // Throws JSONException if the string is not a valid JSON object.
            val json = JSONObject(from)

            return PersistedArgs(json)
        }
    }
}
