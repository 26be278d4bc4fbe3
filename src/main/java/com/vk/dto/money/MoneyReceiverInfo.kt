/*
 * Describes whether money can be sent to a receiver: the amount limits, the currency, two
 * availability flags and a card-adding URL. It is built from JSON via fromJson or read from a
 * Serializer stream via CREATOR.
 */
package com.vk.dto.money

import com.vk.core.serialize.Serializer
import org.json.JSONObject

data class MoneyReceiverInfo(
    val minAmount: Int,
    val maxAmount: Int,
    val currency: String?,
    val transferAvailable: Boolean,
    val requestsAvailable: Boolean,
    val addCardUrl: String?
) : Serializer.StreamParcelableAdapter() {

    fun isAvailable(): Boolean {
        // The result is true if either transfers or requests are available, and false only when
        // both flags are false.
        return transferAvailable or requestsAvailable
    }

    /**
     * The six fields are written in a fixed order, and anything reading this stream must use the
     * same order.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(minAmount)
        s.writeInt(maxAmount)
        s.writeString(currency)
        s.writeBoolean(transferAvailable)
        s.writeBoolean(requestsAvailable)
        s.writeString(addCardUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MoneyReceiverInfo> = MoneyReceiverInfoCreator()

        @JvmStatic
        fun fromJson(json: JSONObject): MoneyReceiverInfo {
            return MoneyReceiverInfo(
                json.optInt("min_amount"),
                json.optInt("max_amount"),
                json.optString("currency"),
                json.optBoolean("transfer_available"),
                json.optBoolean("requests_available"),
                json.optString("add_card_url")
            )
        }
    }
}
