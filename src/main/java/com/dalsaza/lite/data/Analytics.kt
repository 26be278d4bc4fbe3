/*
 * Builds events by chaining addParam on the EventBuilder that track returns; commit then writes
 * the name and params as one info line tagged Analytics. instance returns the object itself.
 */
package com.dalsaza.lite.data

import android.util.Log
import org.json.JSONObject

/** The app's event statistics: an event is built by name with its params, and on commit goes to the log. */
object Analytics {
    @JvmStatic
    fun track(name: String): EventBuilder = EventBuilder(name)

    @JvmStatic
    fun instance() = this

    /** Whether the time each post is on screen is tracked (off unless turned on). */
    val viewPostTime = ViewPostTime()

    class ViewPostTime {
        var enabled = false

        fun isEnabled() = enabled
    }

    class EventBuilder(private val name: String) {
        private val params = JSONObject()

        fun addParam(key: String, value: Any?): EventBuilder {
            // JSONObject.put with a null value removes the key, so null params are left out.
            params.put(key, value)
            return this
        }

        fun prepare() = this

        fun commit() {
            Log.i("Analytics", "$name $params")
        }
    }
}
