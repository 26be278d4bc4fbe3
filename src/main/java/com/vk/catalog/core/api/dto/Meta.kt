package com.vk.catalog.core.api.dto

class Meta {

    enum class ContentType(val value: String) {
        PROFILE("profile"),
        GROUP("group");

        companion object {
            /**
             * Returns null when the value is null or matches no constant, so unknown types from
             * the server never throw.
             */
            fun fromValue(value: String?): ContentType? {
                return try {
                    values().firstOrNull { it.value == value }
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    companion object Defaults
}
