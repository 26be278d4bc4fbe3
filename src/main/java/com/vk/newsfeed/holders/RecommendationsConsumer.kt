/*
 * Appends a page of friend recommendations to a holder's adapter and stores the next-page cursor
 * in the pagination helper.
 */
package com.vk.newsfeed.holders

import com.vk.api.friends.FriendsGetRecommendations
import com.vk.lists.PaginationHelper
import io.reactivex.functions.Consumer

internal class RecommendationsConsumer(
    val holder: BaseProfilesRecommendationsHolder,
    val pagination: PaginationHelper
) : Consumer<FriendsGetRecommendations.Result> {

    override fun accept(result: FriendsGetRecommendations.Result?) {
        // The cursor is stored even for an empty page, and a null result throws here.
        pagination.setNextFrom(result!!.getNextFrom())
        if (!result.isEmpty()) {
            val count = holder.getAdapter().getItemCount()
            holder.getAdapter().appendItems(result)
            // Refreshes the item that was last before appending; with 10 items, that is index 9.
            holder.getAdapter().notifyItemChanged(count - 1)
        }
    }
}
