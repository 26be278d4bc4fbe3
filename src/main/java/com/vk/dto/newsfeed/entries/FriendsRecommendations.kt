package com.vk.dto.newsfeed.entries

/** The feed's block of people the user may know; its row loads them page by page. */
class FriendsRecommendations(@JvmField val title: String?) : NewsEntry()
