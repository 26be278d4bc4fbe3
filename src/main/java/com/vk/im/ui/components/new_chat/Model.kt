/*
 * Holds the new chat's state, which the adapter reads and the component edits. selected keeps each
 * picked user id once, in pick order.
 */
package com.vk.im.ui.components.new_chat

import com.vk.im.engine.models.users.User

/** A new chat as the user makes it: its title and, of the users they talk to, those to invite. */
class Model {
    var title = ""
    var users: List<User> = emptyList()
    val selected = LinkedHashSet<Int>()
}
