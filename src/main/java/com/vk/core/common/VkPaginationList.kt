package com.vk.core.common

/** One page of a list that the API hands out in parts: its items and the count of all items on the server. */
class VkPaginationList<T>(val list: List<T>, val total: Int)
