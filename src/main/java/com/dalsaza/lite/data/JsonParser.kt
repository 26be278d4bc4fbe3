/*
 * Base for parsers; parse may return null and may throw JSONException, which Java callers must
 * handle.
 */
package com.dalsaza.lite.data

import org.json.JSONException
import org.json.JSONObject

/** Builds a model from one JSON object of an API answer. */
abstract class JsonParser<T> {
    @Throws(JSONException::class)
    abstract fun parse(json: JSONObject): T?
}
