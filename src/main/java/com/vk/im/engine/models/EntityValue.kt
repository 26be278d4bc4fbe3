package com.vk.im.engine.models

/**
 * Holds a cached value together with its expiration flag
 */
open class EntityValue<V> {

    var expired: Boolean = false
    open var cached: V? = null

    /**
     * Is used when expired = false
     */
    @JvmOverloads constructor(value: V? = null) {
        // The primary path leaves expired false, so a non-null value starts valid.
        this.cached = value
    }

    /**
     * Creates a value with the given [expired] flag
     */
    constructor(value: V?, expired: Boolean) {
        this.expired = expired
        cached = value
    }

    /**
     * Копирует [value] в текущий экземпляр
     */
    fun copyFrom(value: EntityValue<V>) {
        // Both fields are copied together, so the expiry state travels with the value.
        expired = value.expired
        cached = value.cached
    }

    /**
     * Nothing is cached
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val isEmpty: Boolean
        get() = cached == null

    /**
     * Returns `true` if the value should be reloaded
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val isInvalid: Boolean
        get() = isEmpty || expired

    /**
     * Returns `true` if current value can be returned without reloading
     */
    val isValid: Boolean
        get() = !isInvalid

    /**
     * Сбрасывает состояние в изначальное так, чтобы после сброса состояние было есть только у [isEmpty] == true
     */
    fun reset() {
        // After reset only isEmpty is true, and isInvalid still holds because nothing is cached.
        expired = false
        cached = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match is used, so an EntityValue never equals an EntityWithId holding the
        // same data.
        if (javaClass != other?.javaClass) return false

        other as EntityValue<*>

        if (expired != other.expired) return false
        // A null cached value equals only another null, so two empty unexpired values are equal.
        if (cached != other.cached) return false

        return true
    }

    override fun hashCode(): Int {
        var result = expired.hashCode()
        // The 31 multiplier mixes expired with the value hash; a null value contributes 0.
        result = 31 * result + (cached?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "EntityValue{isExpired=$expired, cached=$cached}"

    companion object {
        fun <V> create(value: V?) = EntityValue(value)
    }
}
