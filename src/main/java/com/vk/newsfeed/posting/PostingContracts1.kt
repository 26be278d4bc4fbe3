/*
 * Nests the generic contract for a composer section. P is the presenter type, so each section is
 * typed to its own presenter.
 */
package com.vk.newsfeed.posting

import android.view.View

/** The sections of the post composer's screen. */
interface PostingContracts1 {
    /** A section: it finds its views in the screen's view and is driven by its presenter [P]. */
    interface PostingViewComponent<P> {
        fun setPresenter(presenter: P?)

        fun onViewCreated(view: View)

        fun onDestroyView()
    }
}
