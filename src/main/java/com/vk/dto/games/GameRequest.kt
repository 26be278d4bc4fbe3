package com.vk.dto.games

import com.dalsaza.lite.UserProfile

/** A request of a friend to play a game with the user: its id, the game, who sent it (and their profile), text and date. */
class GameRequest(@JvmField val id: Int, @JvmField val appId: Int, @JvmField val fromId: Int, @JvmField val text: String?,
                  @JvmField val date: Int, @JvmField val from: UserProfile?)
