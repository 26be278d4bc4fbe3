package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/** A row of the message list. */
abstract class VhBase(itemView: View) : RecyclerView.ViewHolder(itemView)
