package com.vk.dto.polls

/** An answer option of a poll, as the poll screens name it: the poll's answer. */
typealias PollOption = PollAnswer
