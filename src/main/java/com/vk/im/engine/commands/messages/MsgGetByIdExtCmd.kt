/*
 * Reads messages from the cache only and keys each by the id as asked, so a vk-id request gives a
 * map keyed by vk ids. The found messages then go to the profile loader, which is the only place
 * the source is used. An id repeated in the input lands on one key.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.MsgsExt
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * Messages from the cache by local or vk id, keyed by the id asked for, with their senders' profiles
 * (taken from [source]). Ids that the cache lacks are marked expired.
 */
class MsgGetByIdExtCmd @JvmOverloads constructor(
    private val idType: MsgIdType,
    private val ids: IntCollection,
    private val source: Source = Source.CACHE
) : BaseImEngineCmd<MsgsExt>() {

    /**
     * Single-id form; unlike the main constructor, its source has no default.
     */
    constructor(idType: MsgIdType, id: Int, source: Source) : this(idType, IntCollectionUtils.single(id), source)

    override fun onExecute(env: ImEnvironment): MsgsExt {
        val storage = env.storageManager.messages
        // Sized for every id, though some may end up as expired.
        val msgs = EntityIntMap<Msg>(ids.size())
        ids.toList().forEach { id ->
            val msg = when (idType) {
                MsgIdType.LOCAL_ID -> storage.getByLocalId(id)
                MsgIdType.VK_ID -> storage.getByVkId(id)
            }
            if (msg != null) msgs.put(id, msg) else msgs.expired.add(id)
        }
        // Reads by index from the cached part only, so expired ids contribute no messages.
        val list = (0 until msgs.size()).map { msgs.cached.valueAt(it) }
        return MsgsExt(msgs, MsgProfilesLoader.load(env, this, list, source))
    }

    override fun toString(): String = "MsgGetByIdExtCmd(idType=$idType, ids=$ids, source=$source)"
}
