/*
 * Reads a community address from JSON; getAddressText joins the non-empty parts, so line A and
 * city B give "A, B" with no stray comma.
 */
package com.vk.dto.profile

import org.json.JSONObject

/** An address of a community: its title and where it is. */
class Address(json: JSONObject) {
    val title: String = json.optString("title")
    val addressLine: String = json.optString("address")
    private val city: String = json.optString("city")

    /** The address with its city. */
    fun getAddressText(): String = listOf(addressLine, city).filter { it.isNotEmpty() }.joinToString(", ")
}
