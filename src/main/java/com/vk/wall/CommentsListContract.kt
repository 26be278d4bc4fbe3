package com.vk.wall

import android.content.Context
import android.os.Bundle
import com.vk.dto.common.Attachment
import com.vk.mentions.MentionSelectInterfaces
import com.vk.mvp.BaseContract
import com.vk.sharing.target.Target
import com.vk.wall.replybar.ReplyBarContract
import com.dalsaza.lite.Comment
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.ui.holder.comment.BaseCommentViewHolder

interface CommentsListContract : BaseContract {
    /**
     * Every callback has an empty default, so views override only what they use.
     */
    interface CommentsListView<P : BaseContract.Presenter> {
        fun onCommentsShown() {}

        fun onCommentsPageChanged(page: Int) {}

        fun onCommentsHidden() {}

        fun onCommentsUpdated() {}

        fun onReplyBarReset() {}

        fun showLoadingState() {}

        fun hideLoadingState() {}
    }

    interface CommentsListMentionHost : MentionSelectInterfaces

    /** The presenter of a comments screen: the comments of a post (or a comment's replies), their menu and the reply bar. */
    interface Presenter : BaseContract.Presenter {
        /** Reads the post's owner_id, post_id and, for a thread, comment_id, and loads the first page. */
        fun parseArguments(args: Bundle?)

        fun reload()

        fun setReplyBarPresenter(presenter: ReplyBarContract.Presenter)

        /** Sends what the reply bar holds. */
        fun onSendClick()

        /** The options menu's item: opens the post; [done] runs after. */
        fun handleOptionsItem(context: Context, done: () -> Unit)

        fun createActionsMenu(comment: NewsComment): CommentActionsMenuBuilder

        fun onActionSelected(actionId: Int, comment: NewsComment, holder: BaseCommentViewHolder)

        fun onCommentEdited(commentId: Int, text: String?, attachments: List<Attachment>)

        fun onTargetPicked(target: Target)

        /** The offset of the first comment loaded (0: from the first one). */
        fun getStartOffset(): Int
    }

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
