package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

/** What a message-list row is bound with. */
class VhBindArgs
