/*
 * Reads and writes the post text through TextPostingView.
 */
package com.vk.newsfeed.posting.viewpresenter.text

import com.vk.newsfeed.posting.PostingPresenter

/** The post's text, from its field. */
class TextPostingPresenter(private val postingPresenter: PostingPresenter, private val view: TextPostingView) {

    fun getText() = view.getText()

    fun setText(text: String?) {
        // A null text leaves the field as it is instead of clearing it.
        if (text != null) view.setText(text)
    }
}
