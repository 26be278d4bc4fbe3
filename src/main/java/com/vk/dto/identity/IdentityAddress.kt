/*
 * Holds one address identity card and converts it between JSON, a Serializer stream and the
 * in-memory value. The JSON constructor and the Serializer constructor both delegate to the
 * primary constructor, which assigns each field once. writeToParcel and the Serializer constructor
 * must handle fields in the same order, because the stream carries no keys. CREATOR rebuilds
 * instances from a stream through the Serializer constructor. Equality and hashing cover all seven
 * stored fields, replacing the id-only versions in IdentityCard.
 */
package com.vk.dto.identity

import com.vk.core.serialize.Serializer
import org.json.JSONObject

class IdentityAddress : IdentityCard {

    /**
     * Assigned only in the primary constructor; addressId and both equality methods read it.
     */
    override val id: Int

    /**
     * Always returns the same value as id.
     */
    val addressId: Int
        get() {
            return id
        }

    override val type: String
        get() {
            return "address"
        }

    /**
     * Derived from the label's name, so it follows whatever label holds.
     */
    override val labelType: String
        get() {
            return label.name
        }

    override val label: IdentityLabel

    override val fullAddress: String

    val postalCode: String

    val specifiedAddress: String

    // City identifier
    val cityId: Int

    // Country identifier
    val countryId: Int

    constructor(
        label: IdentityLabel,
        fullAddress: String,
        postalCode: String,
        specifiedAddress: String,
        id: Int,
        cityId: Int,
        countryId: Int
    ) : super() {
        this.label = label
        this.fullAddress = fullAddress
        this.postalCode = postalCode
        this.specifiedAddress = specifiedAddress
        this.id = id
        this.cityId = cityId
        this.countryId = countryId
    }

    /**
     * Every key is required: org.json's get methods throw JSONException when a key is missing or
     * of the wrong type, so a partial object fails construction instead of yielding defaults.
     */
    constructor(json: JSONObject) : this(
        IdentityLabel(json.getJSONObject("label")),
        json.getString("full_address"),
        json.getString("postal_code"),
        json.getString("specified_address"),
        json.getInt("id"),
        json.getInt("city_id"),
        json.getInt("country_id")
    )

    /**
     * Reads in the exact order writeToParcel writes: label, full address, postal code, specified
     * address, then id, city id and country id; each !! turns a null read into a
     * NullPointerException.
     */
    constructor(s: Serializer) : this(
        s.readStreamParcelable<IdentityLabel>(IdentityLabel::class.java.classLoader)!! as IdentityLabel,
        s.readString()!!,
        s.readString()!!,
        s.readString()!!,
        s.readInt(),
        s.readInt(),
        s.readInt()
    )

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("label", label.name)
        json.put("full_address", fullAddress)
        // An empty postal code leaves the key absent instead of writing an empty string.
        if (postalCode.isNotEmpty()) {
            json.put("postal_code", postalCode)
        }
        return json
    }

    /**
     * Changing this order, or adding a field, needs the same change in the Serializer constructor,
     * or every later value is read into the wrong field.
     */
    override fun writeToParcel(s: Serializer) {
        s.writeStreamParcelable(label)
        s.writeString(fullAddress)
        s.writeString(postalCode)
        s.writeString(specifiedAddress)
        s.writeInt(id)
        s.writeInt(cityId)
        s.writeInt(countryId)
    }

    /**
     * Compares every field, so two cards with the same id but different address text are unequal
     * here, unlike the id-only check in IdentityCard.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdentityAddress) return false
        if (label != other.label) return false
        if (fullAddress != other.fullAddress) return false
        if (postalCode != other.postalCode) return false
        if (specifiedAddress != other.specifiedAddress) return false
        if (id != other.id) return false
        if (cityId != other.cityId) return false
        if (countryId != other.countryId) return false
        return true
    }

    /**
     * Folds the same seven fields as equals with the multiplier 31, so objects that compare equal
     * always get the same hash.
     */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + fullAddress.hashCode()
        result = 31 * result + postalCode.hashCode()
        result = 31 * result + specifiedAddress.hashCode()
        result = 31 * result + id
        result = 31 * result + cityId
        result = 31 * result + countryId
        return result
    }

    override fun toString(): String {
        return "IdentityAddress(label=$label, fullAddress=$fullAddress, postalCode=$postalCode, specifiedAddress=$specifiedAddress, id=$id, cityId=$cityId, countryId=$countryId)"
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<IdentityAddress>() {
            override fun createFromSerializer(serializer: Serializer): IdentityAddress {
                return IdentityAddress(serializer)
            }

            // Returns an array of i nulls for the caller to fill.
            override fun newArray(i: Int): Array<IdentityAddress?> {
                return arrayOfNulls(i)
            }
        }
    }

}
