package com.vk.newsfeed.holders

/**
 * Declares a class with a private constructor and no members.
 */
class LatestNewsItemHolderCompanion private constructor()
