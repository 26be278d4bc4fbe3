/*
 * Wraps one JSONObject created with it; put writes straight through, so a repeated key keeps its
 * last value.
 */
package com.dalsaza.lite.data

import org.json.JSONObject

/** The object that a JsonObj1.buildJsonObject block fills, key by key; a null value leaves the key out. */
class JsonObj {
    val json = JSONObject()

    fun put(key: String, value: Any?) {
        json.put(key, value)
    }
}
