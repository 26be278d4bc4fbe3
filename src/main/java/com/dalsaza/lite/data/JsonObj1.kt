/*
 * A static entry for building a JSONObject from a block, callable from Java as
 * JsonObj1.buildJsonObject.
 */
package com.dalsaza.lite.data

import org.json.JSONObject

object JsonObj1 {
    /** Runs the block on a new JsonObj and gives the JSON object it filled. */
    @JvmStatic
    fun buildJsonObject(block: (JsonObj) -> Unit): JSONObject = JsonObj().also(block).json
}
