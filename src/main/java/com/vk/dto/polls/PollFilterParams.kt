/*
 * Holds a voter filter and round-trips it through the stream as four ints in declaration order; as
 * a data class, two filters with the same four values are equal.
 */
package com.vk.dto.polls

import com.vk.core.serialize.Serializer

/** A filter of a poll's voters: sex (0 any, 1 female, 2 male), an age range (0 open) and a city (0 any). */
data class PollFilterParams(
    val sex: Int = 0,
    val ageFrom: Int = 0,
    val ageTo: Int = 0,
    val cityId: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /**
     * True only when all four values are 0; sex 1 with ageFrom 18 makes filtersCount 2, so the
     * filter is not empty.
     */
    fun isEmpty(): Boolean = filtersCount() == 0

    /** The criteria set: sex, age (either end) and city count one each. */
    fun filtersCount(): Int = listOf(sex != 0, ageFrom != 0 || ageTo != 0, cityId != 0).count { it }

    override fun serializeTo(s: Serializer) {
        s.writeInt(sex)
        s.writeInt(ageFrom)
        s.writeInt(ageTo)
        s.writeInt(cityId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PollFilterParams>() {
            override fun create(s: Serializer) = PollFilterParams(s.readInt(), s.readInt(), s.readInt(), s.readInt())
            override fun newArray(size: Int) = arrayOfNulls<PollFilterParams>(size)
        }
    }
}
