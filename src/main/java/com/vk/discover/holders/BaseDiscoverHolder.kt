package com.vk.discover.holders

import android.view.ViewGroup
import com.vk.dto.discover.DiscoverItem
import com.dalsaza.lite.ui.holder.RecyclerHolder

/** A row of the discover feed showing one DiscoverItem. */
abstract class BaseDiscoverHolder(layoutRes: Int, parent: ViewGroup) : RecyclerHolder<DiscoverItem>(layoutRes, parent)
