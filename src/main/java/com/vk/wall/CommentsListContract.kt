package com.vk.wall

import com.vk.mentions.MentionSelectInterfaces
import com.vk.mvp.BaseContract
import com.dalsaza.lite.Comment

interface CommentsListContract : BaseContract {
    /**
     * Every callback has an empty default, so views override only what they use.
     */
    interface CommentsListView<P : BaseContract.Presenter> {
        fun onCommentsShown() {}

        fun onCommentsPageChanged(page: Int) {}

        fun onCommentsHidden() {}

        fun onCommentsUpdated() {}
    }

    interface CommentsListMentionHost : MentionSelectInterfaces

    companion object

    /**
     * Event about a changed comment.
     *
     * @param emitterId Id of the emitter of the event
     * @param comment Changed comment
     */
    class CommentChangedEvent(val emitterId: Int,
                              val comment: Comment) {

        /**
         * Equal when emitterId and comment are both equal; the same instance short-circuits to
         * true.
         */
        override fun equals(other: Any?): Boolean {
            return if (this !== other) {
                (other is CommentChangedEvent &&
                        emitterId == other.emitterId &&
                        comment == other.comment)
            } else {
                true
            }
        }

        override fun hashCode(): Int {
            // Combines the same fields as equals, so equal events hash alike.
            return emitterId * 31 + comment.hashCode()
        }

        open override fun toString() = StringBuilder().append("CommentChangedEvent(emitterId=").append(emitterId).append(", comment=").append(comment).append(")").toString()
    }
}
