/*
 * Stores ints in a sorted, growing primitive array behind a small set interface, so lookups are
 * binary searches and iteration runs in ascending order. IntSet adds reading by index. The helpers
 * turn boxed collections and SparseArray keys into such sets and drop repeats.
 */
package com.vk.im.engine.utils.collection

import android.util.SparseArray

/** A collection of ints without boxing. */
interface IntCollection {

    fun interface IntConsumer {
        fun accept(value: Int)
    }

    fun add(value: Int): Boolean

    fun addIf(value: Int, condition: Boolean) {
        if (condition) add(value)
    }

    /**
     * Adds each value in turn, so repeats across both collections collapse in a set.
     */
    fun addAll(values: IntCollection) = values.forEach(IntConsumer { add(it) })

    fun remove(value: Int): Boolean

    fun contains(value: Int): Boolean

    fun size(): Int

    fun isEmpty(): Boolean = size() == 0

    fun isNotEmpty(): Boolean = !isEmpty()

    fun clear()

    fun forEach(consumer: IntConsumer)

    /**
     * A boxed copy in iteration order; later changes to the collection don't reach it.
     */
    fun toList(): List<Int> = ArrayList<Int>(size()).also { list -> forEach(IntConsumer { list.add(it) }) }
}

/** An IntCollection without repeats, in ascending order, read by index. */
interface IntSet : IntCollection {
    fun valueAt(index: Int): Int
}

/** An IntSet on a sorted int array. */
class IntArraySet @JvmOverloads constructor(capacity: Int = 10) : IntSet {
    /**
     * The array is never zero-length, so the doubling in add always grows it: capacity 0 gives 1,
     * then 2, then 4.
     */
    private var values = IntArray(maxOf(capacity, 1))
    private var count = 0

    constructor(vararg items: Int) : this(items.size) {
        items.forEach { add(it) }
    }

    /**
     * Searches only the first count slots. A miss returns minus the insertion point, minus one.
     */
    private fun indexOf(value: Int): Int = java.util.Arrays.binarySearch(values, 0, count, value)

    fun ensureCapacity(capacity: Int) {
        if (values.size < capacity) values = values.copyOf(capacity)
    }

    override fun add(value: Int): Boolean {
        val index = indexOf(value)
        if (index >= 0) return false
        // Gets the insertion point. Adding 7 to [2, 5, 9] searches to -3, so at is 2 and 9 shifts
        // right.
        val at = -index - 1
        // Doubles a full array before shifting, so the copy below has room.
        if (count == values.size) values = values.copyOf(values.size * 2)
        System.arraycopy(values, at, values, at + 1, count - at)
        values[at] = value
        count++
        return true
    }

    override fun remove(value: Int): Boolean {
        val index = indexOf(value)
        if (index < 0) return false
        // Closes the gap by shifting later values left; the old last slot keeps its value past
        // count.
        System.arraycopy(values, index + 1, values, index, count - index - 1)
        count--
        return true
    }

    override fun contains(value: Int): Boolean = indexOf(value) >= 0

    override fun size(): Int = count

    override fun clear() {
        count = 0
    }

    override fun valueAt(index: Int): Int {
        // Checks against count rather than the array's length, so slots past the end stay
        // unreachable.
        if (index < 0 || index >= count) throw IndexOutOfBoundsException("index=$index, size=$count")
        return values[index]
    }

    override fun forEach(consumer: IntCollection.IntConsumer) {
        for (i in 0 until count) consumer.accept(values[i])
    }

    /**
     * Equal when both hold the same values in order, whatever their capacities; other
     * IntCollection types never count as equal.
     */
    override fun equals(other: Any?): Boolean = other is IntArraySet && toList() == other.toList()

    override fun hashCode(): Int = toList().hashCode()

    override fun toString(): String = toList().toString()
}

/**
 * Repeats collapse, and the result is ascending whatever this collection's order.
 */
fun Collection<Int>.toIntCollection(): IntCollection = IntArraySet(size).also { set -> forEach { set.add(it) } }

fun SparseArray<*>.keysToIntCollection(): IntCollection =
    IntArraySet(size()).also { set -> for (i in 0 until size()) set.add(keyAt(i)) }

fun IntCollection.toCollection(): Collection<Int> = toList()

object IntCollectionUtils {
    /** A collection of the one value, or an empty one for null. */
    @JvmStatic
    fun single(value: Int?): IntCollection = IntArraySet(1).also { set -> value?.let { set.add(it) } }
}

object IntCollectionExt {
    fun toIntArraySet(values: Collection<Int>): IntArraySet = IntArraySet(values.size).also { set -> values.forEach { set.add(it) } }
}
