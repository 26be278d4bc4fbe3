/*
 * Builds a PaginationHelper bound to a RecyclerPaginatedView, taking the view's data info provider
 * when the builder has none.
 */
@file:JvmName("PaginationHelperExt")

package com.vk.lists

fun PaginationHelper.PaginationHelperBuilder.bindPaginationHelper(abstractPaginatedView: RecyclerPaginatedView): PaginationHelper {
    if (dataInfoProvider == null) {
        dataInfoProvider = abstractPaginatedView.dataInfoProvider
    }
    return buildAndBindDelegate(abstractPaginatedView)
}
