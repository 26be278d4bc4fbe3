/*
 * Gives the pagination helper two loaders that build the same comments request and differ only in
 * offset, then merges each answer into the shared list, the author names and the count. Sends and
 * deletes change the list locally after the server confirms, without a reload. Each subscription
 * goes into the view's disposables. parseArguments must run first, since it sets the ids and
 * creates the helper, and reload does nothing before it.
 */
package com.vk.wall.thread

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.ui.holder.comment.BaseCommentViewHolder
import com.vk.api.wall.WallCreateComment
import com.vk.api.wall.WallDeleteComment
import com.vk.api.wall.WallGetComments
import com.vk.attachpicker.events.NotificationListener
import com.vk.core.util.ToastUtils
import com.vk.d.BasePresenter
import com.vk.dto.common.Attachment
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.navigation.Navigator
import com.vk.sharing.target.Target
import com.vk.wall.CommentActionsMenuBuilder
import com.vk.wall.CommentDisplayItem
import com.vk.wall.CommentsListContract
import com.vk.wall.replybar.ReplyBarContract
import io.reactivex.Observable

/**
 * The comments of a post (wall.getComments, page by page), or the replies to one of its comments: a reply written
 * in the bar is sent (wall.createComment) and shows at the end; a comment's menu copies it, opens its replies or
 * deletes it. A change of the post's comments elsewhere (notification 116) loads them again.
 */
class CommentThreadPresenter(private val view: CommentThreadFragment) : CommentsListContract.Presenter, BasePresenter<CommentThreadFragment>,
    PaginationHelper.PageLoader<WallGetComments.Result>, NotificationListener<Any?> {

    /** The comments shown, shared with the screen's adapter. */
    private val comments = ListDataSet<CommentDisplayItem>()
    /**
     * Author id to name, from every loaded page; later pages overwrite earlier entries.
     */
    private val names = HashMap<Int, String?>()
    /**
     * The total the server reports, raised by one for each sent reply.
     */
    private var count = 0
    private var target: Target? = null
    private var replyBar: ReplyBarContract.Presenter? = null
    private var helper: PaginationHelper? = null
    private var ownerId = 0
    private var postId = 0
    /**
     * Nonzero when the screen shows the replies to one comment; it then scopes both loading and
     * sending.
     */
    private var commentId = 0

    fun getAdapterParams() = comments

    fun nameOf(uid: Int) = names[uid]

    override fun parseArguments(args: Bundle?) {
        ownerId = args?.getInt("owner_id") ?: 0
        postId = args?.getInt("post_id") ?: 0
        commentId = args?.getInt("comment_id") ?: 0
        helper = view.createPaginationHelper(PaginationHelper.Builder(this).also { it.setPageSize(50) })
    }

    override fun reload() {
        helper?.reload()
    }

    /**
     * A reload always starts at offset 0, whatever was loaded before.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<WallGetComments.Result> =
        WallGetComments(ownerId, postId, commentId, 0, helper.getPageSize()).toUiObservable()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<WallGetComments.Result> =
        WallGetComments(ownerId, postId, commentId, offset, helper.getPageSize()).toUiObservable()

    override fun onNewData(observable: Observable<WallGetComments.Result>, isReload: Boolean, helper: PaginationHelper) {
        // Only reloads show the loading state; next pages load quietly.
        if (isReload) view.showLoadingState()
        view.addDisposable(observable.subscribe({ page ->
            view.hideLoadingState()
            names.putAll(page.names)
            // A reload replaces the list and a next page appends, so 50 shown plus a page of 50
            // gives 100.
            if (isReload) comments.clearItems()
            comments.appendItems(page.map { CommentDisplayItem(it) })
            count = page.count
            view.setCommentCount(count)
            view.updateEmptyView(true)
        }, {
            view.hideLoadingState()
            // A failed page hides the loading state and shows a toast; the list stays as it was.
            ToastUtils.show(R.string.error)
        }))
    }

    override fun setReplyBarPresenter(presenter: ReplyBarContract.Presenter) {
        replyBar = presenter
    }

    override fun onSendClick() {
        val bar = replyBar ?: return
        val text = bar.getText()
        // With no bar set or with blank text, nothing is sent.
        if (text.isBlank()) return
        val replyTo = bar.getReplyToId()
        // The last argument is the thread's comment id when there is one, otherwise the bar's
        // reply id, which is 0 when none is chosen.
        val request = WallCreateComment(ownerId, postId, text, emptyList(), if (commentId != 0) commentId else replyTo)
        // A community target has a negative id, and its positive form goes as from_group, so -42
        // gives 42.
        target?.let { if (it.id < 0) request.param("from_group", -it.id) }
        // On success the comment is built locally from the returned id, with the target's id or
        // else the current user's as author.
        view.addDisposable(request.toUiObservable().subscribe({ id ->
            val comment = NewsComment(id, target?.id ?: VKAccountManager.getCurrent().uid, text, canDelete = true)
            comments.appendItems(listOf(CommentDisplayItem(comment)))
            count++
            view.setCommentCount(count)
            view.updateEmptyView(true)
            // The bar empties only after success, so a failed send keeps the text.
            bar.onSent()
            view.scrollToBottom()
        }, { ToastUtils.show(R.string.error) }))
    }

    fun onCommentLongClick(comment: NewsComment, holder: BaseCommentViewHolder) = view.showCommentMenu(comment, holder)

    override fun handleOptionsItem(context: Context, done: () -> Unit) {
        val args = Bundle()
        args.putInt("owner_id", ownerId)
        args.putInt("post_id", postId)
        // Opens the whole post's thread, since no comment id is passed.
        Navigator(CommentThreadFragment::class.java, args).open(context)
        // done runs right after the open is requested.
        done()
    }

    override fun createActionsMenu(comment: NewsComment) = CommentActionsMenuBuilder(comment).setOwnerId(ownerId).setSourceType(0)

    /** Copy (3), replies (6), delete (7). */
    override fun onActionSelected(actionId: Int, comment: NewsComment, holder: BaseCommentViewHolder) {
        val context = holder.itemView.context
        when (actionId) {
            // Copies only the text, with no label.
            3 -> (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, comment.text))
            6 -> {
                val args = Bundle()
                args.putInt("owner_id", ownerId)
                args.putInt("post_id", postId)
                // The comment's id makes the new screen show its replies.
                args.putInt("comment_id", comment.id)
                Navigator(CommentThreadFragment::class.java, args).open(context)
            }
            7 -> view.addDisposable(WallDeleteComment(ownerId, comment.id).toUiObservable().subscribe({
                // Found by identity, so only the very object shown is removed; if it is already
                // gone, nothing changes.
                val i = comments.list.indexOfFirst { it.getComment() === comment }
                if (i >= 0) {
                    comments.list.removeAt(i)
                    comments.notifyItemRangeRemoved(i, 1)
                }
                view.updateEmptyView(true)
            }, { ToastUtils.show(R.string.error) }))
        }
    }

    override fun onCommentEdited(commentId: Int, text: String?, attachments: List<Attachment>) {
        // An edit of a comment that is not loaded is ignored.
        val i = comments.list.indexOfFirst { it.getComment().id == commentId }
        if (i < 0) return
        comments.getItemAt(i).getComment().text = text
        comments.getItemAt(i).getComment().attachments = attachments
        comments.notifyItemRangeChanged(i, 1)
    }

    /** A community picked to comment as: the next comments are sent from it. */
    override fun onTargetPicked(target: Target) {
        this.target = target
    }

    /**
     * Pagination always starts at offset 0.
     */
    override fun getStartOffset() = 0

    /**
     * Any notification reloads from the start, whatever its type or data.
     */
    override fun onNotification(type: Int, extra: Int, info: Any?) = reload()
}
