/*
 * Plugs a NewsfeedPresenter into the shared entries list and swaps the plain list for the newsfeed
 * layout, whose paginated_view the base class finds. The layout's new_post view opens the posting
 * screen on the hosting activity. The presenter is torn down before the base onDestroy runs.
 */
package com.vk.newsfeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.vk.newsfeed.posting.PostingFragmentBuilderHelper
import com.vk.newsfeed.presenters.NewsfeedPresenter

/** The news feed: the posts of newsfeed.get, newest first, page after page; "What's new?" opens the post composer. */
class NewsfeedFragment : EntriesListFragment<NewsfeedPresenter>() {

    override fun createPresenter() = NewsfeedPresenter()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.newsfeed, container, false)
        view.findViewById<View>(R.id.new_post).setOnClickListener { PostingFragmentBuilderHelper().build().open(activity) }
        return view
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
