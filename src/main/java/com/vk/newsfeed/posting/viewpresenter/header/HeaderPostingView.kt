/*
 * Holds the header title and the close button; the presenter given to setPresenter gets the close
 * taps, and setTitle writes the title HeaderPostingPresenter builds.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.newsfeed.posting.PostingContracts1

/** The composer's header: the wall the post goes to, and the close button. */
class HeaderPostingView : PostingContracts1.PostingViewComponent<HeaderPostingPresenter> {

    private var presenter: HeaderPostingPresenter? = null
    private var title: TextView? = null

    override fun setPresenter(presenter: HeaderPostingPresenter?) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        title = view.findViewById(R.id.header_title)
        // The presenter is read at tap time, so one set after the view is created still gets the
        // tap.
        view.findViewById<View>(R.id.close).setOnClickListener { presenter?.onCloseClick() }
    }

    override fun onDestroyView() {
        // After this, setTitle does nothing until onViewCreated runs again.
        title = null
    }

    fun setTitle(text: CharSequence) {
        title?.text = text
    }
}
