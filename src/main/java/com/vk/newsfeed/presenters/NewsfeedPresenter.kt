package com.vk.newsfeed.presenters

import com.vk.lists.PaginationHelper

/** Presents the news feed: its entries, loaded page by page through [paginationHelper] once the list is bound. */
open class NewsfeedPresenter : EntriesListPresenter() {
    var paginationHelper: PaginationHelper? = null
}
