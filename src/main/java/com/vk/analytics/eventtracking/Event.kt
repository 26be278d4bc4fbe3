package com.vk.analytics.eventtracking

/** One analytics event: a name, its parameters and how often the tracker sends it. */
class Event private constructor(val name: String, val params: Map<String, Any?>, val logType: LogType) {

    enum class LogType { DEFAULT, ONCE_PER_DAY }

    override fun toString(): String = "$name $params"

    class Builder {
        private var name = ""
        private val params = LinkedHashMap<String, Any?>()
        private var logType = LogType.DEFAULT

        fun setEventId(name: String) = apply { this.name = name }

        fun name(name: String) = setEventId(name)

        fun setParam(key: String, value: Any?) = apply { params[key] = value }

        fun param(key: String, value: Any?) = setParam(key, value)

        fun logType(type: LogType) = apply { logType = type }

        fun build() = Event(name, params, logType)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
