package com.vk.dto.newsfeed.entries

import com.vk.fave.entities.FaveItem

/** An entry of the bookmarks list: the faved item it shows. */
class FaveEntry(private val faveItem: FaveItem) : NewsEntry() {
    fun getFaveItem() = faveItem
}
