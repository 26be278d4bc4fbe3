/*
 * Converts one job class to and from PersistedArgs; the getType value is stored with each row, so
 * the row can find this serializer again.
 */
package com.vk.instantjobs

/** Stores a job's fields in [PersistedArgs] and builds the job back from them. */
interface InstantJobSerializer<T : InstantJob> {

    /** Stable name under which jobs of this class are stored. */
    fun getType(): String

    fun serialize(job: T, args: PersistedArgs)

    fun deserialize(args: PersistedArgs): T
}
