package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo

/** Dialogs by id, with the profiles of their members. */
class DialogsExt(val dialogs: EntityIntMap<Dialog>, val profiles: ProfilesInfo) {
    /** The dialog [id] with the profiles (an empty, expired one when it is missing or stale). */
    fun get(id: Int): DialogExt = DialogExt(dialogs.get(id) ?: Dialog(id), profiles, dialogs.isMissing(id) || dialogs.expired.contains(id))
}
