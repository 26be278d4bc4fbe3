package com.vk.j.a

/** An action row: a title and an icon, told apart by its id. */
open class Action(val id: Int, val title: CharSequence, val iconResId: Int = 0)
