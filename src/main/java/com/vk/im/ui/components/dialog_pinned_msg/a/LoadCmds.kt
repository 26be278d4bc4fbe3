/*
 * Loads a dialog with its profiles for the pinned message banner, adding the pinned message
 * sender's user profile when the first fetch lacks it. The three commands differ only in source:
 * two read from the cache and the last from ACTUAL.
 */
package com.vk.im.ui.components.dialog_pinned_msg.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.utils.collection.IntArraySet

/** The dialog with its profiles, its pinned message's sender's too, from [source]. */
private fun BaseImEngineCmd<*>.load(env: ImEnvironment, dialogId: Int, source: Source, changerTag: Any): DialogsExt {
    val ext = env.submitCommandDirect(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, source, source != Source.CACHE, changerTag)))
    // Returns early unless there is a pinned message whose sender is a user missing from the
    // profiles. Community senders are never fetched here.
    val from = ext.dialogs.get(dialogId)?.pinnedMsg?.from?.takeIf { it.isType(MemberType.USER) && ext.profiles.isMissing(it) } ?: return ext
    // The extra user fetch uses the same source and the same true-unless-cache flag, and its
    // profiles are merged into ext.
    ext.profiles.putAll(ProfilesInfo(env.submitCommandDirect(this, UsersGetByIdCmd(IntArraySet().apply { add(from.id) }, source, source != Source.CACHE, changerTag))))
    return ext
}

/** The banner's first load: from the cache. */
internal class LoadInitCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt = load(env, dialogId, Source.CACHE, changerTag)
}

/** From the cache again, after the cache changed. */
internal class LoadAllByCacheCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt = load(env, dialogId, Source.CACHE, changerTag)
}

/** From the server where the cache lacks them. */
internal class LoadAllByActualCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt = load(env, dialogId, Source.ACTUAL, changerTag)
}
