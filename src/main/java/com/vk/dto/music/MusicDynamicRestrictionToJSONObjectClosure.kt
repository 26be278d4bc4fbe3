/*
 * Fills a JsonObj with a restriction's fields, and writes the button only when it has a title or a
 * URL.
 */
package com.vk.dto.music

import com.dalsaza.lite.data.JsonObj
import org.json.JSONObject

/** Writes a restriction in the form MusicDynamicRestriction(json) reads: title, icons, text and the optional button. */
internal class MusicDynamicRestrictionToJSONObjectClosure(private val restriction: MusicDynamicRestriction) : (JsonObj) -> Unit {
    override fun invoke(obj: JsonObj) {
        obj.put("title", restriction.title)
        obj.put("icons", restriction.image.toJson())
        obj.put("text", restriction.content)
        if (restriction.btnTitle != null || restriction.btnUrl != null) {
            // A null btnTitle leaves out the title key, so a URL alone gives {"action": {"url":
            // ...}}, and a title alone gives no action.
            val button = JSONObject().put("title", restriction.btnTitle)
            restriction.btnUrl?.let { button.put("action", JSONObject().put("url", it)) }
            obj.put("button", button)
        }
    }
}
