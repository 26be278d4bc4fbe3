package com.vk.catalog.core.api.dto

import com.vk.dto.common.VerifyInfo

/** What a catalog link leads to: its content type, and whether its owner is verified. */
class Meta(private val contentType: ContentType? = null, private val verifyInfo: VerifyInfo? = null) {

    fun getContentType() = contentType

    fun getVerifyInfo() = verifyInfo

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
