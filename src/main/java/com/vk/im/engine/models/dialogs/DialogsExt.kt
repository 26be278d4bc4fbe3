package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo

/** Dialogs by id, with the profiles of their members. */
class DialogsExt(val dialogs: EntityIntMap<Dialog>, val profiles: ProfilesInfo)
