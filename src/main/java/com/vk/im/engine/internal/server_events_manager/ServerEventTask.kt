/*
 * Contracts for the work of a server event. A task adds what it needs to RequiredInfo, then loads
 * it and writes the cache with Info, then records in Changes what it changed, in that order. The
 * id sets drop duplicates, so several tasks can name the same dialog or message.
 */
package com.vk.im.engine.internal.server_events_manager

import android.util.SparseIntArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * A server event's work: it says what it needs, loads it (and writes the cache), then reports what it
 * changed.
 */
interface ServerEventTask {
    fun checkRequired(env: ImEnvironment, required: RequiredInfo)

    fun loadInfo(env: ImEnvironment, info: Info)

    fun applyChanges(env: ImEnvironment, changes: Changes)
}

/** What server event tasks need fetched before they run: dialogs and messages by id. */
class RequiredInfo {
    /**
     * Dialog and message ids that the tasks need fetched.
     */
    val dialogIds: IntCollection = IntArraySet()
    val msgVkIds: IntCollection = IntArraySet()
}

/** What was fetched for the tasks. */
class Info

/** What the tasks changed: dialogs, and messages (local id to dialog id). */
class Changes {
    val dialogIds: IntCollection = IntArraySet()
    /**
     * Maps a message's local id to its dialog id; a second put for the same local id overwrites
     * the first.
     */
    val msgLocalIds = SparseIntArray()
}
