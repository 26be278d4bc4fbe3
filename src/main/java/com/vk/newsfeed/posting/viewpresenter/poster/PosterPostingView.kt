/*
 * Fills the poster slot of the composer's component contract with empty methods: it keeps no
 * presenter and binds no views, so its lifecycle calls change nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import android.view.View
import com.vk.newsfeed.posting.PostingContracts1

/** The poster section of the composer: the backgrounds a short text may be posted on (none is loaded, so it shows none). */
class PosterPostingView : PostingContracts1.PostingViewComponent<PosterPostingPresenter> {
    override fun setPresenter(presenter: PosterPostingPresenter?) {}

    override fun onViewCreated(view: View) {}

    override fun onDestroyView() {}
}
