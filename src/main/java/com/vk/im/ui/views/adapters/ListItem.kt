package com.vk.im.ui.views.adapters

/** An item of a [DelegationAdapter]'s list. */
interface ListItem
