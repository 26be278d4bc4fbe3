/*
 * Parsers of account data from JSON; COUNTERS_PARSER reads the messages counter, 0 when absent.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.AccountCounters
import org.json.JSONObject

/** Reads the account's data from the API. */
object AccountParser {
    fun interface Parser<T> {
        fun parse(jo: JSONObject): T
    }

    @JvmField
    val COUNTERS_PARSER = Parser { jo -> AccountCounters(jo.optInt("messages")) }
}
