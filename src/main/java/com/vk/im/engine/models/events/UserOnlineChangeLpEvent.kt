package com.vk.im.engine.models.events

import com.vk.im.engine.models.a.LpEvent

/** The long poll told that a user came online or left, at [timestamp] (ms). */
data class UserOnlineChangeLpEvent(val userId: Int, val online: Boolean, val timestamp: Long) : LpEvent
