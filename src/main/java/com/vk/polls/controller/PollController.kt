/*
 * Posts on the app's RxBus, so every subscriber to PollUpdatedEvent receives the same Poll object.
 */
package com.vk.polls.controller

import com.vk.bus.RxBus
import com.vk.dto.polls.Poll

/** Spreads a newer copy of a poll to the screens that show it, as an event of the bus. */
object PollController {

    /** The event of a changed poll. */
    class PollUpdatedEvent(val poll: Poll)

    /**
     * Posting is the whole effect; nothing is stored here.
     */
    @JvmStatic
    fun updatePoll(poll: Poll) = RxBus.instance.post(PollUpdatedEvent(poll))

    /** Tells the screens at once that [poll] changed. */
    @JvmStatic
    fun notifyPollChanged(poll: Poll) = updatePoll(poll)
}
