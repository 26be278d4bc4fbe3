/*
 * The work that StorageManager runs inside one database transaction, plus the trigger and
 * cache-environment types that its cacheEnvironment is built with.
 */
package com.vk.im.engine.internal.storage

/**
 * Work that [StorageManager] runs inside one database transaction. Callers write it under one of three
 * names; each default hands on to the next, so an implementation overrides one of them.
 */
interface Transaction<T> {
    /**
     * An implementation that overrides execute bypasses perform and apply.
     */
    fun execute(storageManager: StorageManager): T = perform(storageManager)

    fun perform(sm: StorageManager): T = apply(sm)

    /**
     * An implementation that overrides none of the three throws here when run, and the surrounding
     * transaction rolls back.
     */
    fun apply(manager: StorageManager): T = throw UnsupportedOperationException("Transaction without a body")
}

/** Watches stored values of one type. */
interface StorageTrigger<T>

/** What the cache works in: its storage manager and the triggers of its types. */
interface CacheEnvironment {
    val storageManager: StorageManager

    /**
     * Gives a trigger for values of the given class.
     */
    fun <T> createTrigger(clazz: Class<T>): StorageTrigger<T>
}
