/*
 * Declares the bar's options and the presenter calls: the screen reads the text and the reply
 * target before sending, and calls onSent afterwards.
 */
package com.vk.wall.replybar

/** The bar under a comments list to write a comment, or a reply to one. */
interface ReplyBarContract {

    /** What the bar offers: the hint of its field. */
    class Options(val hint: Int)

    interface Presenter {
        /** The text written. */
        fun getText(): String

        /** The comment's author replied to (0: none). */
        fun getReplyToId(): Int

        fun setReplyTo(userId: Int, name: String)

        /** The text was sent: the bar empties. */
        fun onSent()
    }
}
