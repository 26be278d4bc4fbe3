/*
 * Picks the prefetch helper for a feed display item, first by the item's class and then by its
 * numeric type. Each helper is one lazily created instance shared by all items. Any other type
 * falls back to the helper with no cache key and priority 0.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.newsfeed.items.AttachmentPostDisplayItem
import com.vk.newsfeed.items.AttachmentsPostDisplayItem
import com.dalsaza.lite.ui.items.PostDisplayItem

object PrefetchHelperFactory {

    /**
     * Built only on first request, so unused helpers are never created, and that one instance
     * serves every later call.
     */
    private val prettyCardsHelper by lazy { PrettyCardsPrefetchHelper() }
    private val attachmentHelper by lazy { AttachmentPrefetchHelper() }
    private val imageAttachmentsHelper by lazy { ImageAttachmentsPrefetchHelper() }
    private val activityCommentHelper by lazy { ActivityCommentPrefetchHelper() }
    private val activityLikesHelper by lazy { ActivityLikesPrefetchHelper() }
    private val adHelper by lazy { AdPrefetchHelper() }
    private val friendsRecommendationsHelper by lazy { FriendsRecommendationsPrefetchHelper() }
    private val headerHelper by lazy { HeaderPrefetchHelper() }
    private val latestNewsEntryHelper by lazy { LatestNewsEntryPrefetchHelper() }
    private val promoButtonHelper by lazy { PromoButtonPrefetchHelper() }

    private val dummyHelper by lazy { DummyPrefetchHelper() }

    /**
     * Class checks run first, so attachment items never reach the type switch: an
     * AttachmentPostDisplayItem with type 12 gets attachmentHelper, not adHelper.
     */
    fun getPrefetchHelper(displayItem: PostDisplayItem): PrefetchHelper {
        return when (displayItem) {
            is AttachmentPostDisplayItem -> if (displayItem.type == 49) prettyCardsHelper else attachmentHelper
            is AttachmentsPostDisplayItem -> imageAttachmentsHelper
            else -> when (displayItem.type) {
                12 -> adHelper
                30 -> latestNewsEntryHelper
                32 -> promoButtonHelper
                13 -> friendsRecommendationsHelper
                // Both type values share the header helper.
                0, 20 -> headerHelper
                18 -> activityLikesHelper
                19 -> activityCommentHelper
                else -> dummyHelper
            }
        }
    }
}
