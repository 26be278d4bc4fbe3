package com.vk.lists

/** How the error state of a list shows: its message (null: the default one). */
class ErrorViewConfiguration(val message: CharSequence? = null)
