/*
 * Holds lists of phone, email and address identity cards, along with country and city reference
 * lists and a count limit per card type. It is built either from a JSON object or from a
 * Serializer stream. Most methods take one of the type strings "phone", "email" or "address" and
 * work on the matching list; any other string gives null, an empty list or no action. The selected
 * card for each type is not stored on the instance: it is read from preferences under the keys
 * that the companion's saveSelectedId writes, and it falls back to the first card of that type.
 */
package com.vk.dto.identity

import com.vk.core.preference.Preference
import com.vk.core.serialize.Serializer
import com.vk.dto.common.City
import com.vk.dto.common.Country
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serializer.StreamParcelableAdapter lets this be written by serializeTo and rebuilt through
 * CREATOR; both must handle the six lists in the same order.
 */
class IdentityCardData : Serializer.StreamParcelableAdapter {
    private val phones: ArrayList<IdentityPhone>
    private val emails: ArrayList<IdentityEmail>
    private val addresses: ArrayList<IdentityAddress>
    private val countries: ArrayList<Country>
    private val cities: ArrayList<City>
    /**
     * getLimitFor reads maxCount from the single entry whose type matches the requested card type.
     */
    private val limits: List<IdentityLimit>
    /**
     * Maps a card type to its distinct local labels. It is filled only by cacheLabels during the
     * primary constructor, so later card changes do not update it, and types with no local labels
     * have no key.
     */
    private val labelsByType = HashMap<String, ArrayList<IdentityLabel>>()

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    fun getPhones(): ArrayList<IdentityPhone> {
        return phones
    }

    fun getAddresses(): ArrayList<IdentityAddress> {
        return addresses
    }

    fun getEmails(): ArrayList<IdentityEmail> {
        return emails
    }

    constructor(
            phones: ArrayList<IdentityPhone>,
            emails: ArrayList<IdentityEmail>,
            addresses: ArrayList<IdentityAddress>,
            countries: ArrayList<Country>,
            cities: ArrayList<City>,
            limits: List<IdentityLimit>
    ) {
        this.phones = phones
        this.emails = emails
        this.addresses = addresses
        this.countries = countries
        this.cities = cities
        this.limits = limits
        // The lists must be assigned before these calls, because cacheLabels reads them through
        // getCards.
        cacheLabels("phone")
        cacheLabels("email")
        cacheLabels("address")
    }

    private fun cacheLabels(type: String) {
        val cards = getCards(type)
        val labels = ArrayList<IdentityLabel>()
        for (card in cards) {
            val label = card.label
            // indexOf uses equals, so a label equal to one already collected is skipped; for
            // example, three phones with local labels A, B, A give [A, B].
            if (label.isLocal() && labels.indexOf(label) == -1) {
                labels.add(label)
            }
        }
        // An empty result is not stored, so getLabels returns a new empty list for that type.
        if (!labels.isEmpty()) {
            labelsByType[type] = labels
        }
    }

    private fun getLimitFor(type: String): Int {
        // singleOrNull yields null when no entry or more than one entry has this type, and the !!
        // then throws NullPointerException.
        val limit = limits.singleOrNull { it.type == type }
        return limit!!.maxCount
    }

    private val selectedPhone: IdentityPhone?
        private get() {
            // The stored id is used only when exactly one phone has it. Otherwise (for example,
            // stored id 7 matches no phone) the first phone is returned, so the result is null
            // only when the list is empty.
            var phone = findPhoneById(selectedPhoneId)
            if (phone == null && !phones.isEmpty()) {
                phone = phones[0]
            }
            return phone
        }
    private val selectedEmail: IdentityEmail?
        private get() {
            // Same fallback as selectedPhone, applied to emails.
            var email = findEmailById(selectedEmailId)
            if (email == null && !emails.isEmpty()) {
                email = emails[0]
            }
            return email
        }
    private val selectedAddress: IdentityAddress?
        private get() {
            // Same fallback as selectedPhone, applied to addresses.
            var address = findAddressById(selectedAddressId)
            if (address == null && !addresses.isEmpty()) {
                address = addresses[0]
            }
            return address
        }

    private fun indexOfCardById(list: ArrayList<IdentityCard>, id: Int): Int {
        // The loop does not stop at a match, so when several cards share the id the last index
        // wins: ids [4, 9, 4] searched for 4 give 2, and no match gives -1.
        var index = -1
        for (i in list.indices) {
            if (list[i].id == id) {
                index = i
            }
        }
        return index
    }

    private fun findPhoneById(id: Int): IdentityPhone? {
        var card: IdentityPhone? = null
        // The first match sets the flag; any later match clears card and it stays cleared, so ids
        // [5, 5, 5] searched for 5 return null.
        var duplicate = false
        for (phone in phones) {
            if (phone.phoneId == id) {
                // a second match makes the result null
                if (!duplicate) {
                    card = phone
                    duplicate = true
                } else {
                    card = null
                }
            }
        }
        return card
    }

    private val selectedPhoneId: Int
        /**
         * When there are no phones the preference is not read and 0 is returned.
         */
        private get() = if (phones.isEmpty()) {
            0
        } else Preference.getPrefs().getInt(KEY_SELECTED_PHONE_ID, 0)

    private fun findEmailById(id: Int): IdentityEmail? {
        var card: IdentityEmail? = null
        var duplicate = false
        for (email in emails) {
            if (email.emailId == id) {
                // a second match makes the result null
                if (!duplicate) {
                    card = email
                    duplicate = true
                } else {
                    card = null
                }
            }
        }
        return card
    }

    private val selectedEmailId: Int
        private get() = if (emails.isEmpty()) {
            0
        } else Preference.getPrefs().getInt(KEY_SELECTED_EMAIL_ID, 0)

    private fun findAddressById(id: Int): IdentityAddress? {
        var card: IdentityAddress? = null
        var duplicate = false
        for (address in addresses) {
            if (address.addressId == id) {
                // a second match makes the result null
                if (!duplicate) {
                    card = address
                    duplicate = true
                } else {
                    card = null
                }
            }
        }
        return card
    }

    private val selectedAddressId: Int
        private get() = if (addresses.isEmpty()) {
            0
        } else Preference.getPrefs().getInt(KEY_SELECTED_ADDRESS_ID, 0)

    fun indexOfCard(card: IdentityCard?): Int {
        // The index is found by id in the list for card.type, not by object identity, so a
        // different instance with the same type and id is found.
        return if (card == null) -1 else indexOfCardById(getCards(card.type), card.id)
    }

    /**
     * Uses the same unique-match rule as the card lookups: the result is null when no city, or
     * more than one city, has this id.
     */
    fun findCityById(id: Int): City? {
        var city: City? = null
        var duplicate = false
        for (c in cities) {
            if (c.id == id) {
                // a second match makes the result null
                if (!duplicate) {
                    city = c
                    duplicate = true
                } else {
                    city = null
                }
            }
        }
        return city
    }

    fun findCountryById(id: Int): Country? {
        var country: Country? = null
        var duplicate = false
        for (c in countries) {
            if (c.id == id) {
                // a second match makes the result null
                if (!duplicate) {
                    country = c
                    duplicate = true
                } else {
                    country = null
                }
            }
        }
        return country
    }

    /**
     * Any type string other than the three known ones returns null.
     */
    fun getCardById(type: String, id: Int): IdentityCard? {
        return when (type) {
            "phone" -> findPhoneById(id)
            "email" -> findEmailById(id)
            "address" -> findAddressById(id)
            else -> null
        }
    }

    /**
     * Returns the backing lists themselves, cast to the IdentityCard element type, so adding or
     * removing through the result changes this object. Unknown types get a new empty list that is
     * not kept.
     */
    fun getCards(type: String): ArrayList<IdentityCard> {
        return when (type) {
            "phone" -> phones as ArrayList<IdentityCard>
            "email" -> emails as ArrayList<IdentityCard>
            "address" -> addresses as ArrayList<IdentityCard>
            else -> ArrayList()
        }
    }

    fun getLabels(type: String): ArrayList<IdentityLabel> {
        return if (labelsByType.containsKey(type)) {
            labelsByType[type]!!
        } else ArrayList()
    }

    fun removeCard(card: IdentityCard?) {
        if (card == null) {
            return
        }
        // The card is removed at the index of the card with the same type and id, as found by
        // indexOfCard.
        removeCardAt(card.type, indexOfCard(card))
    }

    /**
     * Unknown types do nothing. For known types, index must be within the list's bounds, because
     * removeAt throws otherwise.
     */
    fun removeCardAt(type: String, index: Int) {
        when (type) {
            "phone" -> phones.removeAt(index)
            "email" -> emails.removeAt(index)
            "address" -> addresses.removeAt(index)
            else -> {
            }
        }
    }

    fun addCountry(country: Country) {
        // Equal countries are skipped by equals, so adding the same country twice keeps one entry.
        if (countries.indexOf(country) == -1) {
            countries.add(country)
        }
    }

    fun addCity(city: City) {
        if (cities.indexOf(city) == -1) {
            cities.add(city)
        }
    }

    /**
     * All six arrays are required; getJSONArray throws JSONException when a key is missing.
     */
    constructor(json: JSONObject) : this(
            parsePhoneList(json.getJSONArray("phones")),
            parseEmailList(json.getJSONArray("emails")),
            parseAddressList(json.getJSONArray("addresses")),
            parseCountryList(json.getJSONArray("countries")),
            parseCityList(json.getJSONArray("cities")),
            parseLimitList(json.getJSONArray("limits"))
    ) {
    }

    /**
     * Reads the lists in the same order that serializeTo writes them; each !! throws if a list
     * comes back null.
     */
    constructor(serializer: Serializer) : this(
            serializer.readArrayList(IdentityPhone::class.java.classLoader)!!,
            serializer.readArrayList(IdentityEmail::class.java.classLoader)!!,
            serializer.readArrayList(IdentityAddress::class.java.classLoader)!!,
            serializer.readArrayList(Country::class.java.classLoader)!!,
            serializer.readArrayList(City::class.java.classLoader)!!,
            serializer.readArrayList(IdentityLimit::class.java.classLoader)!!
    )

    override fun serializeTo(s: Serializer) {
        s.writeList(phones)
        s.writeList(emails)
        s.writeList(addresses)
        s.writeList(countries)
        s.writeList(cities)
        s.writeList(limits)
    }

    fun addOrReplaceCard(card: IdentityCard) {
        // For example, with phones of ids [1, 2, 3], an incoming phone with id 2 replaces the one
        // at index 1 and keeps that position. A card with a new id is appended at the end.
        val i = indexOfCard(card)
        if (i != -1) {
            removeCardAt(card.type, i)
        }
        // The cast relies on card.type matching the card's class; a phone card whose type is
        // "email" would fail the cast.
        when (card.type) {
            "phone" -> if (i == -1) phones.add(card as IdentityPhone) else phones.add(i, card as IdentityPhone)
            "email" -> if (i == -1) emails.add(card as IdentityEmail) else emails.add(i, card as IdentityEmail)
            "address" -> if (i == -1) addresses.add(card as IdentityAddress) else addresses.add(i, card as IdentityAddress)
            else -> {
            }
        }
    }

    /**
     * Returns true at the first requested known type whose list is empty. Unknown type strings are
     * ignored, so an empty request list gives false.
     */
    fun hasEmptyRequiredType(requestTypes: List<String>): Boolean {
        for (type in requestTypes) {
            when (type) {
                "phone" -> if (phones.isEmpty()) {
                    return true
                }
                "email" -> if (emails.isEmpty()) {
                    return true
                }
                "address" -> if (addresses.isEmpty()) {
                    return true
                }
                else -> {
                }
            }
        }
        return false
    }

    fun isLimitReached(cardType: String): Boolean {
        // True once the count equals or exceeds the limit: 3 emails with maxCount 3 means no more
        // may be added. An unknown type counts 0 cards but still needs a limit entry of that type.
        return getCards(cardType).size >= getLimitFor(cardType)
    }

    fun getSelectedCard(type: String): IdentityCard? {
        return when (type) {
            "phone" -> selectedPhone
            "email" -> selectedEmail
            "address" -> selectedAddress
            else -> null
        }
    }

    fun getSelectedCardId(type: String): Int {
        val card = getSelectedCard(type)
        // A missing card, from an empty list or an unknown type, maps to 0, the same default the
        // preference lookups use.
        return card?.id ?: 0
    }

    /**
     * Compares only the six lists; labelsByType is left out because it is derived from the card
     * lists.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdentityCardData) return false
        return phones == other.phones &&
                emails == other.emails && addresses == other.addresses && countries == other.countries && cities == other.cities && limits == other.limits
    }

    override fun hashCode(): Int {
        // Combines the same six fields as equals using the multiplier 31, so objects that are
        // equal get equal hashes.
        var result = phones.hashCode()
        result = 31 * result + emails.hashCode()
        result = 31 * result + addresses.hashCode()
        result = 31 * result + countries.hashCode()
        result = 31 * result + cities.hashCode()
        result = 31 * result + limits.hashCode()
        return result
    }

    override fun toString(): String {
        return "IdentityCardData(phones=$phones, emails=$emails, addresses=$addresses, countries=$countries, cities=$cities, limits=$limits)"
    }

    companion object {
        /**
         * Preference keys under which saveSelectedId stores each type's chosen card id, and which
         * the selected*Id getters read.
         */
        private const val KEY_SELECTED_PHONE_ID = "identity_selected_phone_id"
        private const val KEY_SELECTED_EMAIL_ID = "identity_selected_email_id"
        private const val KEY_SELECTED_ADDRESS_ID = "identity_selected_address_id"
        private fun parseCountryList(array: JSONArray): ArrayList<Country> {
            val list = ArrayList<Country>()
            var i = 0
            val size = array.length()
            while (i < size) {
                val json = array.getJSONObject(i)
                // Countries are built field by field from id and title, while the other lists pass
                // each whole JSON object to a constructor.
                val c = Country()
                c.id = json.getInt("id")
                c.title = json.getString("title")
                list.add(c)
                ++i
            }
            return list
        }

        private fun parseCityList(array: JSONArray): ArrayList<City> {
            val list = ArrayList<City>()
            var i = 0
            val size = array.length()
            while (i < size) {
                val json = array.getJSONObject(i)
                list.add(City(json))
                ++i
            }
            return list
        }

        private fun parsePhoneList(array: JSONArray): ArrayList<IdentityPhone> {
            val list = ArrayList<IdentityPhone>()
            var i = 0
            val size = array.length()
            while (i < size) {
                val json = array.getJSONObject(i)
                list.add(IdentityPhone(json))
                ++i
            }
            return list
        }

        private fun parseEmailList(array: JSONArray): ArrayList<IdentityEmail> {
            val list = ArrayList<IdentityEmail>()
            var i = 0
            val size = array.length()
            while (i < size) {
                val json = array.getJSONObject(i)
                list.add(IdentityEmail(json))
                ++i
            }
            return list
        }

        private fun parseAddressList(array: JSONArray): ArrayList<IdentityAddress> {
            val list = ArrayList<IdentityAddress>()
            var i = 0
            val size = array.length()
            while (i < size) {
                val json = array.getJSONObject(i)
                list.add(IdentityAddress(json))
                ++i
            }
            return list
        }

        private fun parseLimitList(array: JSONArray): ArrayList<IdentityLimit> {
            val list = ArrayList<IdentityLimit>()
            var i = 0
            val size = array.length()
            while (i < size) {
                val json = array.getJSONObject(i)
                list.add(IdentityLimit(json))
                ++i
            }
            return list
        }

        /**
         * Lives in the companion, so a selection can be saved without an instance. Any instance
         * sees the new id the next time it reads its selected card. Unknown types are ignored.
         */
        fun saveSelectedId(type: String, id: Int) {
            when (type) {
                "phone" -> saveSelectedPhoneId(id)
                "email" -> saveSelectedEmailId(id)
                "address" -> saveSelectedAddressId(id)
                else -> {
                }
            }
        }

        private fun saveSelectedPhoneId(id: Int) {
            Preference.getPrefs().edit()
                .putInt(KEY_SELECTED_PHONE_ID, id)
                .apply()
        }

        private fun saveSelectedEmailId(id: Int) {
            Preference.getPrefs().edit()
                .putInt(KEY_SELECTED_EMAIL_ID, id)
                .apply()
        }

        private fun saveSelectedAddressId(id: Int) {
            Preference.getPrefs().edit()
                .putInt(KEY_SELECTED_ADDRESS_ID, id)
                .apply()
        }

        @JvmField
        val CREATOR: Serializer.Creator<IdentityCardData> = object : Serializer.Creator<IdentityCardData>() {
            override fun createFromSerializer(s: Serializer): IdentityCardData {
                return IdentityCardData(s)
            }

            override fun newArray(size: Int): Array<IdentityCardData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
