package com.vk.im.engine.models

/** The account's counters that the long poll's start gives: unread messages. */
data class AccountCounters(val messages: Int)
