/*
 * Gathers profile-loading options through a builder and turns them into one users lookup, wrapped
 * as profile info. Only the user ids of the id set are passed on. The defaults are an empty id
 * set, the cache as source, no waiting and no tag.
 */
package com.vk.im.engine.commands.etc

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source

/** Which profiles to load, and from where. */
class ProfilesInfoGetArgs private constructor(val ids: ProfilesIds, val source: Source, val awaitNetwork: Boolean, val changerTag: Any?) {
    /**
     * Every setter returns the builder for chaining; build can be called at any point, and fields
     * never set keep their defaults.
     */
    class Builder {
        private var ids = ProfilesIds()
        private var source = Source.CACHE
        private var awaitNetwork = false
        private var changerTag: Any? = null

        fun ids(ids: ProfilesIds) = apply { this.ids = ids }
        fun source(source: Source) = apply { this.source = source }
        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }
        fun changerTag(changerTag: Any?) = apply { this.changerTag = changerTag }
        fun build() = ProfilesInfoGetArgs(ids, source, awaitNetwork, changerTag)
    }
}

/** The profiles of [args]' ids, from its source. */
class ProfilesGetCmd(private val args: ProfilesInfoGetArgs) : BaseImEngineCmd<ProfilesInfo>() {
    /**
     * This command is passed as the caller of the nested lookup, while the args' tag goes inside
     * it.
     */
    override fun onExecute(env: ImEnvironment): ProfilesInfo =
        ProfilesInfo(env.submitCommandDirect(this, UsersGetByIdCmd(args.ids.userIds, args.source, args.awaitNetwork, args.changerTag)))
}
