/*
 * Holds four mutable corner values, changed through setters that return this for chaining: set
 * overwrites the named corners, setMasked writes one value to the corners chosen by bits 1, 2, 4
 * and 8 (top-left, top-right, bottom-left, bottom-right), and setFrom copies another instance.
 * Equality and hash cover all four values.
 */
package com.vk.im.ui.views

class Corners(
        topLeft: Int = 0,
        topRight: Int = 0,
        bottomLeft: Int = 0,
        bottomRight: Int = 0
) {

    var topLeft = topLeft
        private set
    var topRight = topRight
        private set
    var bottomLeft = bottomLeft
        private set
    var bottomRight = bottomRight
        private set

    fun set(
            topLeft: Int = this.topLeft,
            topRight: Int = this.topRight,
            bottomLeft: Int = this.bottomLeft,
            bottomRight: Int = this.bottomRight
    ): Corners {
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
        return this
    }

    fun setMasked(value: Int, mask: Int): Corners {
        // Example: mask 3 sets both top corners, and mask 12 sets both bottom ones.
        if (mask and 1 > 0) {
            topLeft = value
        }
        if (mask and 2 > 0) {
            topRight = value
        }
        if (mask and 4 > 0) {
            bottomLeft = value
        }
        if (mask and 8 > 0) {
            bottomRight = value
        }
        // A zero mask resets every corner to 0 instead of changing none; clear relies on this, so
        // setMasked(5, 0) zeroes everything.
        if (mask == 0) {
            topLeft = 0
            topRight = 0
            bottomLeft = 0
            bottomRight = 0
        }
        return this
    }

    /** Sets [value] on the corners of [mask], as [setMasked] does. */
    fun setRadius(value: Int, mask: Int): Corners = setMasked(value, mask)

    fun setFrom(other: Corners): Corners {
        topLeft = other.topLeft
        topRight = other.topRight
        bottomLeft = other.bottomLeft
        bottomRight = other.bottomRight
        return this
    }

    /**
     * The three comparisons chain all four corners, so one differing value makes it false.
     */
    fun isUniform() =
            topLeft == topRight
                    && topRight == bottomRight
                    && bottomLeft == bottomRight

    /**
     * Uniform with a zero top-left means every corner is 0.
     */
    fun isZero(): Boolean {
        return topLeft == 0
                && isUniform()
    }

    fun clear() {
        setMasked(0, 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Corners) return false

        if (topLeft != other.topLeft) return false
        if (topRight != other.topRight) return false
        if (bottomLeft != other.bottomLeft) return false
        if (bottomRight != other.bottomRight) return false

        return true
    }

    /**
     * Mixes the fields in declaration order, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = topLeft
        result = 31 * result + topRight
        result = 31 * result + bottomLeft
        result = 31 * result + bottomRight
        return result
    }

    override fun toString(): String {
        return "Corners(topLeft=$topLeft, topRight=$topRight, bottomLeft=$bottomLeft, bottomRight=$bottomRight)"
    }

    companion object
}
