/*
 * Pair of weights whose defaults span every possible weight; since is not checked to be at most
 * till.
 */
package com.vk.im.engine.models

/**
 * Диапазон весов от [since] до [till]
 */
class WeightRange(val since: Weight = Weight.minWeight,
                  val till: Weight = Weight.maxWeight) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WeightRange) {
            return false
        }
        // Equality goes by weight values, so two ranges built from separate Weight objects of
        // equal value are equal.
        return since == other.since
                && till == other.till
    }

    override fun hashCode(): Int {
        var result = since.hashCode()
        result = 31 * result + till.hashCode()
        return result
    }

    override fun toString(): String {
        return "WeightRange(since=$since, till=$till)"
    }
}
