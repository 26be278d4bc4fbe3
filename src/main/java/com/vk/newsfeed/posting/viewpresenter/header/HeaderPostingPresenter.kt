/*
 * Builds the header title from the wall owner id: a negative id picks posting_to_community and any
 * other posting_to_wall, both filled with the id's absolute value, so -42 and 42 both show 42.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.PostingPresenter

/** Drives the composer's header: it names the wall, and close goes to the main presenter. */
class HeaderPostingPresenter(private val postingPresenter: PostingPresenter, private val view: HeaderPostingView,
                             private val interactor: PostingInteractor) {

    /** A community's wall ([ownerId] negative) or the user's own. */
    fun showOwner(ownerId: Int) = view.setTitle(AppContextHolder.context.getString(
        if (ownerId < 0) R.string.posting_to_community else R.string.posting_to_wall, Math.abs(ownerId)))

    /**
     * Closing is left entirely to PostingPresenter.
     */
    fun onCloseClick() = postingPresenter.onCloseClick()
}
