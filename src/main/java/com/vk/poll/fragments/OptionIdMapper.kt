/*
 * A function object that maps a poll option to its id wherever a (PollOption) -> Int is expected.
 */
package com.vk.poll.fragments

import com.vk.dto.polls.PollOption

object OptionIdMapper : (PollOption) -> Int {

    override fun invoke(option: PollOption) = option.id

}
