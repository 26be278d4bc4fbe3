/*
 * Hosts a comment thread screen. The init block creates a CommentThreadPresenter, builds the
 * CommentsAdapter from it, and keeps it both as the attached presenter and as the field that every
 * later call reaches through getCommentsPresenter(). onCreateView wires the header, progress,
 * reply bar and send button views and may attach an options popup, while onViewCreated sets bar
 * colours, installs the adapter and hands the fragment arguments to the presenter. b() registers
 * the presenter as a notification listener and reads referrer, source and the options-menu flag
 * from the arguments, and onDestroyed removes that listener. Activity results are routed to the
 * reply bar or to the presenter by request code.
 */
package com.vk.wall.thread

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.attachpicker.events.NotificationListener
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.ViewExt
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.mvp.BaseContract
import com.vk.sharing.target.Target
import com.vk.stats.AppUseTime
import com.vk.wall.BaseCommentsFragment
import com.vk.wall.CommentDisplayItem
import com.vk.wall.CommentsListContract
import com.vk.wall.replybar.ReplyBarContract
import com.vk.wall.replybar.ReplyBarPresenter
import com.vk.wall.replybar.ReplyBarView
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.R
import com.dalsaza.lite.adapters.CommentsAdapter
import com.dalsaza.lite.ui.holder.comment.BaseCommentViewHolder
import me.grishka.appkit.views.DividerItemDecoration
import ru.dalsaza.lite.utils.Themes

class CommentThreadFragment : BaseCommentsFragment<CommentsListContract.Presenter>(), FragmentWhiteStatusBar, FragmentWithoutBottomMenuBar {

    /**
     * headerView and progressView are set in onCreateView and cleared in A_(). The loading-state
     * methods null-check progressView, so they do nothing once it has been cleared.
     */
    private var headerView: View? = null
    private var progressView: View? = null
    private var optionsMenuAnchor: View? = null

    /**
     * Built once in init with the presenter's adapter params, so it outlives view recreation and
     * is installed again by setAdapter in onViewCreated.
     */
    private val commentsAdapter: CommentsAdapter
    /**
     * Holds the same CommentThreadPresenter that is passed to attachPresenter. It is nullable but
     * is assigned in init and never reset in this class.
     */
    private var presenter: CommentsListContract.Presenter? = null

    private var referrer: String? = null
    private var source: String? = null

    /**
     * Read from the "arg_show_options_menu" argument in b(). onCreateView builds the popup only
     * when this is true, so b() must have run first for the menu to appear.
     */
    private var showOptionsMenu: Boolean = false

    init {
        val threadPresenter = CommentThreadPresenter(this)
        commentsAdapter = CommentsAdapter(threadPresenter, threadPresenter.getAdapterParams())
        attachPresenter(threadPresenter)
        presenter = threadPresenter
    }

    /**
     * Returns early without an activity or an anchor view. The single item is added with Menu.NONE
     * as its id, which is why the click listener compares itemId to Menu.NONE; every click is
     * reported as consumed by returning true.
     */
    private fun initOptionsMenu() {
        val ctx = activity ?: return
        val anchor = optionsMenuAnchor ?: return

        ViewExt.setVisible(anchor, true)
        val menu = PopupMenu(ctx, anchor, Gravity.END)
        menu.menu.add(Menu.NONE, Menu.NONE, Menu.NONE, 2131820902)
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (item.itemId == Menu.NONE) {
                    getCommentsPresenter()?.handleOptionsItem(ctx, CommentThreadFragmentInitOptionsMenuInlinedAlsoLambda1x1(this))
                }

                return true
            }
        })

        // The popup is shown only from the anchor's click handler, not when the menu is built.
        ViewExt.setOnClick(anchor) { menu.show() }

    }

    override fun A_() {
        headerView = null
        progressView = null
        super.A_()
    }

    override fun onResumed() {
        super.onResumed()

        when (referrer) {
            "discover", "discover_full" -> {
                AppUseTime.Section.discover_comment
                return
            }
        }

        if (source?.startsWith("feed_") == true) {
        }
    }

    override fun onPaused() {
        when (referrer) {
            "discover", "discover_full" -> {
            }
        }

        if (source?.startsWith("feed_") == true) {
        }
        super.onPaused()
    }

    override fun onDestroyed() {
        // Mirrors the addListener call in b(), so the presenter stops receiving notifications once
        // the fragment is destroyed; the cast must succeed for the removal.
        NewsfeedController.Companion.getNotifications().removeListener(getCommentsPresenter() as NotificationListener<*>)
        super.onDestroyed()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val v = inflater.inflate(2131493196, container, false)
        return v
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        val header = ViewExt.findView(v, android.support.design.R.id.icon)
        ViewExt.setOnClick(header, CommentThreadFragmentOnCreateViewInlinedAlsoLambda1(this))
        headerView = header

        val progress = ViewExt.findView(v, R.id.progress_view)
        ViewExt.setOnClick(ViewExt.findView(progress, R.id.progress), CommentThreadFragmentOnCreateViewInlinedAlsoLambda2(this))
        progressView = progress

        val replyBar = ReplyBarView()
        // The comments presenter and the ReplyBarView each receive the same ReplyBarPresenter. If
        // presenter were null, the bar would still be set, but without a presenter.
        presenter?.let {
            val replyBarPresenter = ReplyBarPresenter(it, replyBar, getReplyBarOptions()) as ReplyBarContract.Presenter
            it.setReplyBarPresenter(replyBarPresenter)
            replyBar.setPresenter(replyBarPresenter)
        }
        setReplyBar(replyBar)

        val btnSend = ViewExt.findView(v, R.id.btnSend)
        ViewExt.setOnClick(btnSend, CommentThreadFragmentOnCreateViewInlinedAlsoLambda3(this))
        setSendButton(btnSend)
        getPaginatedView()?.recyclerView?.run {
            // A 4dp top padding with clipToPadding turned off lets rows scroll through the padding
            // area instead of being clipped at it.
            setPadding(0, Screen.dp(4f), 0, 0)
            clipToPadding = false

            // Needs an activity to load the drawable; without one, neither the divider nor the
            // itemAnimator change is applied.
            activity?.run {
                addItemDecoration(DividerItemDecoration(ContextCompat.getDrawable(this, 2131231183), Screen.dp(8f)).a(ItemDividerFilter))
                itemAnimator = null
            }
        }

        // When the options menu is enabled, the anchor is looked up. The title's end margin is set
        // to 60dp, but only if its layout params are MarginLayoutParams.
        if (showOptionsMenu) {
            optionsMenuAnchor = ViewExt.findView(v, R.id.choose_photo)

            (ViewExt.findView(v, android.support.design.R.id.title) as TextView?)?.run {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd = Screen.dp(60f)
            }

            initOptionsMenu()
        }

        return v
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes above 10000 are forwarded to the reply bar. This check does not return, so
        // the later checks still run for the same result.
        if (requestCode > 10000) {
            getReplyBar()?.onActivityResult(requestCode, resultCode, data)
        }

        // An edited comment arrives as a Post under "comment", and its id, text and attachments go
        // to the presenter. A missing intent or extra ends handling silently.
        if (requestCode == 4329 && resultCode == Activity.RESULT_OK) {
            data ?: return
            val comment = data.getParcelableExtra<Post>("comment") ?: return
            getCommentsPresenter()?.onCommentEdited(comment.getCommentId(), comment.text, comment.getAttachments())
            return
        }

        // Only a successful result that carries a "result_target" extra reaches onTargetPicked.
        if (requestCode == 4331) {
            if (resultCode == Activity.RESULT_OK) {
                val target = data?.getParcelableExtra<Target>("result_target") ?: return
                getCommentsPresenter()?.onTargetPicked(target)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On API 23 and later, the light status bar flag is applied, and the window's status and
        // navigation bars both get the colour from getStatusBarColor().
        if (Build.VERSION.SDK_INT >= 23) {
            view.systemUiVisibility = view.systemUiVisibility + View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

            activity?.window?.run {
                val statusBarColor = this@CommentThreadFragment.getStatusBarColor()

                this.statusBarColor = statusBarColor
                Themes.setNavbarColor(this, statusBarColor)
            }
        }

        setAdapter(commentsAdapter)

        getCommentsPresenter()?.parseArguments(arguments)

        // On first creation savedInstanceState is null, so the reply bar receives a null state
        // bundle.
        val replyBarViewState = savedInstanceState?.getBundle("STATE_REPLY_BAR_VIEW")
        getReplyBar()?.onViewCreated(view, replyBarViewState)
    }

    /**
     * Finds the first adapter item whose comment equals the given one; every list item is cast to
     * CommentDisplayItem. When nothing matches, indexOfFirst gives -1 and nothing is posted;
     * otherwise the scroll runs later through postAction with the found position.
     */
    fun ensureCommentVisibleFromBottom(comment: NewsComment) {
        val pos = commentsAdapter.list.indexOfFirst { (it as CommentDisplayItem).getComment() == comment }
        if (pos >= 0) {
            postAction(CommentThreadFragmentEnsureCommentVisibleFromBottomClosure(this, pos))
        }
    }

    /**
     * Does nothing without an activity or when the presenter returns no builder. The chosen item
     * index, the comment and the holder all go to onActionSelected.
     */
    fun showCommentMenu(comment: NewsComment, holder: BaseCommentViewHolder) {
        val ctx = activity ?: return
        val builder = getCommentsPresenter()?.createActionsMenu(comment) ?: return
        builder.createDialog(ctx, DialogInterface.OnClickListener { _, item ->
            getCommentsPresenter()?.onActionSelected(item, comment, holder)
        })
                ?.show()
    }

    /**
     * Swipe refresh is disabled while the progress view is shown, and hideLoadingState reverses
     * both changes.
     */
    override fun showLoadingState() {
        getPaginatedView()?.setSwipeRefreshEnabled(false)
        progressView?.run { ViewExt.setVisible(this, true) }
    }

    override fun hideLoadingState() {
        getPaginatedView()?.setSwipeRefreshEnabled(true)
        progressView?.run { ViewExt.setVisible(this, false) }
    }

    fun getCommentsPresenter() = presenter

    override fun getPresenter(): BaseContract.Presenter? = getCommentsPresenter()

    fun setCommentCount(count: Int) {
        commentsAdapter.setCommentCount(count)
    }

    fun scrollToBottom() {
        // For an empty adapter, itemCount - 1 is -1, so max clamps it to 0; with 5 items the list
        // scrolls to position 4.
        val position = Math.max(0, commentsAdapter.itemCount - 1)
        getPaginatedView()?.recyclerView?.smoothScrollToPosition(position)
    }

    fun updateEmptyView(checkEmpty: Boolean) {
        getEmptyView()?.run {
            var needEmptyView = false

            // The empty view is shown only when checkEmpty is set, the start offset is 0 and the
            // adapter has no items; a null view counts as 0 items.
            if (checkEmpty && getCommentsPresenter()?.getStartOffset() == 0) {
                with(getPaginatedView()?.recyclerView) {
                    if ((this?.adapter?.itemCount ?: 0) == 0) {
                        needEmptyView = true
                    }
                }
            }

            // The visibility is always set explicitly, so the empty view is hidden whenever any of
            // the conditions fails.
            ViewExt.setVisible(this, needEmptyView)
        }
    }

    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        // Listens for notification id 116; this is removed again in onDestroyed().
        NewsfeedController.Companion.getNotifications().addListener(116,
                getCommentsPresenter() as NotificationListener<*>)

        // Without arguments, referrer and source stay null and showOptionsMenu stays false;
        // getBoolean also returns false when the key is missing.
        arguments?.run{
            referrer = getString(NavigatorKeys.REFERRER)
            source = getString(NavigatorKeys.SOURCE)
            showOptionsMenu = getBoolean("arg_show_options_menu")
        }
    }

    companion object {
        /**
         * Returns true only for position 0 and false for every other position. It is passed to the
         * divider decoration in onCreateView.
         */
        private val ItemDividerFilter = object : DividerItemDecoration.a {
            override fun z_(position: Int): Boolean {
                return position == 0
            }
        }
    }
}
