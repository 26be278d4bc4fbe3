package com.vk.im.engine.internal.g

import com.vk.im.engine.models.typing.MsgComposing

/** A member composing in one dialog: the key of its timeout. */
internal data class Entry(val peerId: Int, val composing: MsgComposing)
