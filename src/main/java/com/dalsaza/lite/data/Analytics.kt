package com.dalsaza.lite.data

import android.util.Log
import org.json.JSONObject

/** The app's event statistics: an event is built by name with its params, and on commit goes to the log. */
object Analytics {
    @JvmStatic
    fun track(name: String): EventBuilder = EventBuilder(name)

    class EventBuilder(private val name: String) {
        private val params = JSONObject()

        fun addParam(key: String, value: Any?): EventBuilder {
            params.put(key, value)
            return this
        }

        fun commit() {
            Log.i("Analytics", "$name $params")
        }
    }
}
