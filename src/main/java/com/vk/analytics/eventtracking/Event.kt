/*
 * Events are made through Builder: the name and params accumulate, and build checks the name and
 * keeps a copy. toString prints the name followed by the params in the order they were first
 * added.
 */
package com.vk.analytics.eventtracking

/** One analytics event: its name, its parameters, and how often it is to be logged. */
class Event private constructor(val name: String, val params: Map<String, Any?>, val logType: LogType) {

    enum class LogType {
        /** Every time it happens. */
        DEFAULT,
        /** Once a day at most: the later ones of a day are dropped. */
        ONCE_PER_DAY
    }

    override fun toString(): String = if (params.isEmpty()) name else "$name $params"

    class Builder {
        private var name = ""
        private val params = LinkedHashMap<String, Any?>()
        private var logType = LogType.DEFAULT

        fun name(name: String) = apply { this.name = name }
        fun setEventId(name: String) = name(name)
        /**
         * A repeated key replaces the value but keeps its first place in the order.
         */
        fun param(key: String, value: Any?) = apply { params[key] = value }
        fun setParam(key: String, value: Any?) = param(key, value)
        fun logType(type: LogType) = apply { logType = type }

        fun build(): Event {
            check(name.isNotEmpty()) { "An event needs a name" }
            // Throws IllegalStateException without a name. The params are copied, so the builder
            // can keep changing without touching built events.
            return Event(name, LinkedHashMap(params), logType)
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
