/*
 * Gives local ids to server messages and their attaches before they are stored. matchLocalId
 * copies the cached message's id and pairs attaches by position. Whatever stays unmatched,
 * including attaches inside nested messages at any depth, gets a fresh id from
 * env.localIdGenerator.
 */
package com.vk.im.engine.internal.match

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.attaches.Attach

/** Gives server data the local ids that the cache knows it by, or new ones. */
object CommonSyncLogic {

    fun matchAttaches(env: ImEnvironment, attaches: List<Attach>) {
        // An id of 0 or below counts as unassigned; ids already set are kept.
        attaches.forEach { if (it.localId <= 0) it.localId = env.localIdGenerator.generate() }
    }

    fun matchNestedMsgs(env: ImEnvironment, nested: List<NestedMsg>) {
        nested.forEach {
            if (it.localId <= 0) it.localId = env.localIdGenerator.generate()
            matchAttaches(env, it.attachList)
            // Recurses into the nested message's own nested list, so every depth gets ids.
            matchNestedMsgs(env, it.nestedList)
        }
    }

    /** The remote message takes the local one's id; its attaches take the ids of the local attaches in their place. */
    fun matchLocalId(env: ImEnvironment, remote: Msg, local: Msg) {
        remote.localId = local.localId
        if (remote is WithUserContent) {
            // When the cached message has no user content, no remote attach finds a partner, and
            // all of them get fresh ids below.
            val localAttaches = (local as? WithUserContent)?.attachList ?: emptyList<Attach>()
            remote.attachList.forEachIndexed { i, attach ->
                val old = localAttaches.getOrNull(i)
                // Attaches pair up only at the same index and of the same class. For example, with
                // local [Photo, Doc] and remote [Photo, Video], the photo keeps its old id and the
                // video gets a new one.
                if (old != null && old.javaClass == attach.javaClass) attach.localId = old.localId
            }
            matchAttaches(env, remote.attachList)
            matchNestedMsgs(env, remote.nestedList)
        }
    }
}
