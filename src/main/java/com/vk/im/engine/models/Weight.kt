/*
 * Long-backed sort key for dialogs and messages, ordered and compared by value only; a Direction
 * shifts it by one step, and shared MIN and MAX instances mark the ends of the Long range.
 */
package com.vk.im.engine.models

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg

/**
 * Вес для сортировки диалогов и сообщений.
 */
class Weight(val value: Long) : Comparable<Weight> {

    /**
     * Копирует [Weight] из [other] в текущий экземпляр
     */
    constructor(other: Weight) : this(other.value)

    constructor(other: Dialog) : this(other.weight)

    constructor(other: Msg) : this(other.weight)

    /**
     * Plain three-way comparison of the longs, e.g. 5 vs 7 gives -1, so compareTo sorts in
     * ascending order.
     */
    fun compare(weight: Weight): Int {
        return if (value < weight.value) {
            -1
        } else if (value == weight.value) {
            0
        } else {
            1
        }
    }

    /**
     * Ignores this instance and just wraps l in a new Weight.
     */
    fun withValue(l: Long): Weight {
        return Weight(l)
    }

    /**
     * Returns a new Weight; there is no bound check, so max shifted AFTER wraps to Long.MIN_VALUE.
     */
    fun shift(direction: Direction): Weight {
        return when (direction) {
            Direction.BEFORE -> Weight(value - 1)
            Direction.AFTER -> Weight(value + 1)
        }
    }

    /**
     * Compared through equals, so any Weight holding Long.MIN_VALUE or Long.MAX_VALUE counts, not
     * only the shared instances.
     */
    val isMin: Boolean get() = this == min
    val isMax: Boolean get() = this == max

    fun copy() = Weight(this)

    override fun compareTo(other: Weight): Int = compare(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Weight) {
            return false
        }
        return value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "Weight(value=$value)"
    }

    companion object {
        private val MIN: Weight = Weight(Long.MIN_VALUE)
        private val MAX: Weight = Weight(Long.MAX_VALUE)

        /** Наименьший возможный вес */
        val min: Weight get() = MIN

        /** Наибольший возможный вес */
        val max: Weight get() = MAX

        /** Наименьший возможный вес */
        @JvmStatic
        val minWeight: Weight get() = min

        /** Наибольший возможный вес */
        @JvmStatic
        val maxWeight: Weight get() = max
    }
}
