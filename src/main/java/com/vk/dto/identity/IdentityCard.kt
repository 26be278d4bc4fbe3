/*
 * Base type for identity cards that can be both stream-serialized and converted to JSON. Equality
 * and hashing here depend on id alone, and toString prints the subclass's toJson result.
 */
package com.vk.dto.identity

import com.vk.core.serialize.Serializer
import org.json.JSONObject

abstract class IdentityCard : Serializer.StreamParcelableAdapter() {

    // Identity card id
    abstract val id: Int

    abstract val type: String

    abstract val label: IdentityLabel
    abstract val labelType: String

    // Identity card data in human readable format
    abstract val fullAddress: String

    abstract fun toJson(): JSONObject

    override fun equals(other: Any?): Boolean {
        other ?: return false
        return (other as IdentityCard).id == this.id
    }

    /**
     * Uses only id, matching equals, so cards with equal ids share a hash.
     */
    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    override fun toString() = toJson().toString()

    companion object

}
