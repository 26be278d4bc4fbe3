/*
 * Holds one identity request, made of the requested type names, the user's card data, the
 * requesting app and a flags value, and carries it through Serializer streams. Callers ask for
 * cards and counts per type, and toJson turns the selected cards of the requested types into a
 * JSON object. The Serializer constructor must read the fields in the same order that serializeTo
 * writes them.
 */
package com.vk.identity

import com.vk.core.extensions.toArrayPart
import com.vk.core.serialize.Serializer
import com.vk.dto.identity.IdentityAddress
import com.vk.dto.identity.IdentityCard
import com.vk.dto.identity.IdentityCardData
import com.vk.dto.identity.IdentityEmail
import com.vk.dto.identity.IdentityPhone
import com.dalsaza.lite.data.ApiApplication
import org.json.JSONObject

class IdentityContext(
        val requestTypes: List<String>,
        val identityCard: IdentityCardData,
        private val app: ApiApplication,
        val flags: Int
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads flags, then the comma-joined type list, then the card data, then the app; a null
     * string or parcelable makes !! throw.
     */
    constructor(s: Serializer) : this(
            flags = s.readInt(),
            requestTypes = s.readString()!!.split(","),
            identityCard = s.readStreamParcelable(IdentityCardData::class.java.classLoader)!!,
            app = s.readStreamParcelable(ApiApplication::class.java.classLoader)!!)

    override fun serializeTo(s: Serializer) {
        s.writeInt(flags)
        // The types are stored as one comma-joined string and split back on commas, so a type name
        // containing a comma would come back as two types.
        s.writeString(requestTypes.toArrayPart(","))
        s.writeStreamParcelable(identityCard)
        s.writeStreamParcelable(app)
    }

    fun getApp(): ApiApplication = app

    fun getAppId(): Int = app.id

    /**
     * Delegates entirely to the card data's check against the requested types; toJson returns null
     * whenever this is true.
     */
    fun isEmpty(): Boolean = identityCard.hasEmptyRequiredType(requestTypes)

    /**
     * All cards of [type]
     */
    fun getCards(type: String): ArrayList<IdentityCard> = identityCard.getCards(type)

    /**
     * Returns selected card of [type]
     * Could be null
     */
    fun getCard(type: String): IdentityCard? = identityCard.getSelectedCard(type)

    fun countCards(type: String): Int = identityCard.getCards(type).size

    fun hasCard(type: String): Boolean = identityCard.getCards(type).isNotEmpty()

    /**
     * Returns count of request types
     */
    fun getRequestTypeCount(): Int = requestTypes.size

    /**
     * Serializes selected cards of the requested types to json
     * Returns null if [isEmpty]
     */
    fun toJson(): JSONObject? {
        if (isEmpty()) {
            return null
        }

        val result = JSONObject()
        for (type in requestTypes) {
            // Types with no selected card are skipped, and a type listed twice puts the same key
            // again.
            val card = identityCard.getSelectedCard(type) ?: continue
            // Card kinds other than these three add nothing; for requestTypes [phone, email] the
            // result is {"phone": number, "email": email}.
            when (card) {
                is IdentityEmail -> result.put("email", card.email)
                is IdentityPhone -> result.put("phone", card.number)
                is IdentityAddress -> {
                    val address = JSONObject()

                    // The country and city ids of a selected address must resolve in the card
                    // data, otherwise !! throws.
                    val country = identityCard.findCountryById(card.countryId)!!
                    address.put("country", country.toJson())

                    val city = identityCard.findCityById(card.cityId)!!
                    address.put("city", city.toJson())

                    address.put("specified_address", card.specifiedAddress)
                    // postal_code is left out when it is empty, while specified_address is always
                    // written.
                    if (card.postalCode.isNotEmpty()) address.put("postal_code", card.postalCode)

                    result.put("address", address)
                }
            }
        }

        return result
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field of IdentityContext rather than through the
         * companion object.
         */
        @JvmField val CREATOR: Serializer.Creator<IdentityContext> = Creator()
    }
}
