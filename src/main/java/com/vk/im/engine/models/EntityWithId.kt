/*
 * Cache entry tied to an entity id: writing cached stores the value and takes the id from it.
 */
package com.vk.im.engine.models

class EntityWithId<V : WithId> : EntityValue<V> {

    var value: V? = null
        private set

    var id: Int = 0
        private set

    override var cached: V?
        get() = value
        set(value) {
            this.value = value
            // Null keeps the old id, so reset() empties the entry without losing its id.
            id = value?.id ?: id
        }

    constructor(id: Int) : super(null) {
        this.id = id
    }

    constructor(value: V) : this(value.id, value, false)

    constructor(id: Int, value: V?, expired: Boolean) : this(id) {
        cached = value
        this.expired = expired
    }
}
