/*
 * Keeps the replied-to user's id while the view keeps the text and the hint. setReplyTo and onSent
 * change both together, so the id and the name shown stay in step.
 */
package com.vk.wall.replybar

import com.vk.wall.CommentsListContract

/** Drives the reply bar of a comments list: what it holds, whom it replies to. */
class ReplyBarPresenter(private val comments: CommentsListContract.Presenter, private val view: ReplyBarView,
                        private val options: ReplyBarContract.Options?) : ReplyBarContract.Presenter {

    private var replyToId = 0

    override fun getText() = view.getText()

    override fun getReplyToId() = replyToId

    override fun setReplyTo(userId: Int, name: String) {
        replyToId = userId
        view.showReplyTo(name)
    }

    override fun onSent() {
        replyToId = 0
        view.clear()
    }

    /**
     * Without options the hint is 0.
     */
    fun getHint() = options?.hint ?: 0
}
