package com.vk.im.ui.components.viewcontrollers.msg_list

/** Where the message list was scrolled: the message of its top row and that row's top. */
class ScrollParams(val msgLocalId: Int, val offset: Int)
