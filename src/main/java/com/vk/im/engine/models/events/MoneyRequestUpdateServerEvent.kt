package com.vk.im.engine.models.events

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.content.MoneyAmount

/** The server told that a chat's money request [requestId] of [ownerId] changed: what is paid of what total, and by whom. */
data class MoneyRequestUpdateServerEvent(
    val requestId: Int,
    val ownerId: Int,
    val transferredAmount: MoneyAmount,
    val totalAmount: MoneyAmount,
    val payersCount: Int,
    val payers: List<Member>,
    val paidMembers: Collection<Member>
)
