package com.vk.dto.polls

/** One answer's result among the voters that a filter lets through: its votes and their share in percent. */
class PollExtra1(val answerId: Int, val answerName: String, val votesCount: Int, val rate: Float)
