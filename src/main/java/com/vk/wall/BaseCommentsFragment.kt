/*
 * Provides a base fragment for comment screens: a paginated comment list, an optional reply bar
 * and mention picker, and helpers that scroll the list, wait for the keyboard and open pickers.
 * Subclasses supply the layout through createView and hand in the reply bar, mention host and
 * placeholder through the protected setters. setCommentsContract must run before onCreateView, or
 * no mention view is added. One scroll listener is attached to the recycler in onCreateView and
 * detached in onDestroyView, and scroll events from the recycler go through it to the sticker
 * animation pauser, pagination and the reversal listener.
 */
package com.vk.wall

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import com.vk.common.widget.BottomSwipePaginatedView
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.vc.KeyboardController
import com.vk.extensions.click
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.lists.bindPaginationHelper
import com.vk.mentions.MentionSelectInterfacesView
import com.vk.mentions.MentionSelectViewController
import com.vk.mvp.BaseContract
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.sharing.Picking
import com.vk.stickers.PauseAnimationScrollListener
import com.vk.stickers.views.animation.VKAnimationView
import com.vk.wall.replybar.ReplyBarContract
import com.vk.wall.replybar.ReplyBarView
import com.dalsaza.lite.R
import io.reactivex.disposables.Disposable
import me.grishka.appkit.preloading.RecyclerToListViewScrollListener

abstract class BaseCommentsFragment<P : BaseContract.Presenter> : BaseFragment(), FragmentWithoutBottomMenuBar, CommentsListContract.CommentsListView<P> {

    private var paginatedView: BottomSwipePaginatedView? = null
    private var replyBar: ReplyBarView? = null
    private var anchorView: View? = null
    /**
     * Reused buffer for getLocationOnScreen in ensurePositionVisibleFromBottom; its last element,
     * index 1, holds the y coordinate.
     */
    private val screenLocation = intArrayOf(0, 0)
    private var commentsContract: CommentsListContract.CommentsListMentionHost? = null
    /**
     * The ResultReceiver in onKeyboardOpened posts through this handler, so its callback runs on
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val animationScrollListener = PauseAnimationScrollListener()
    /**
     * Built once per fragment and kept across view recreations, so it must be removed from the old
     * recycler in onDestroyView before a new one gets it.
     */
    private val scrollListener: RecyclerToListViewScrollListener = RecyclerToListViewScrollListener(animationScrollListener).apply {
        a(PaginationScrollListener(this@BaseCommentsFragment))
        a(ReverseOnScrollListener())
    }
    private var placeholderView : View? = null
    /**
     * Set in onCreateView only when a mention host was supplied beforehand; otherwise it stays
     * null.
     */
    protected var mentionSelect: MentionSelectInterfacesView? = null
        private set

    /**
     * The scroll listener outlives the view, so it is removed from the recycler before the view
     * references are dropped and the animation listener is released.
     */
    override fun onDestroyView() {
        paginatedView?.recyclerView?.removeOnScrollListener(scrollListener)
        paginatedView = null
        replyBar = null
        placeholderView = null
        animationScrollListener.release()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        animationScrollListener.resume()
    }

    override fun onPause() {
        animationScrollListener.pause()
        super.onPause()
    }

    protected abstract fun createView(inflater: LayoutInflater, container: ViewGroup?) : View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = createView(inflater, container)
        // The tab host's bottom later serves as the visible bottom in
        // ensurePositionVisibleFromBottom; it is null when the activity has no such view.
        anchorView = activity?.findViewById(R.id.tabHost)

        paginatedView = view.findView<BottomSwipePaginatedView>(R.id.swipe_layout).apply {
            // Orientation 1 is LinearLayoutManager.VERTICAL, giving a vertical list.
            layoutBuilder(AbstractPaginatedView.LayoutType.LINEAR).setOrientation(1).build()
        }
        val coordinatorLayout = view.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
        commentsContract?.run {
            val mentionSelect = MentionSelectViewController(this)
            coordinatorLayout.addView(mentionSelect.createView(coordinatorLayout))
            this@BaseCommentsFragment.mentionSelect = mentionSelect
        }
        view.findView<View>(R.id.scroll_down).click {
            paginatedView?.recyclerView?.smoothScrollToPosition(0)
        }
        paginatedView?.recyclerView?.addOnScrollListener(scrollListener)
        return view
    }

    fun createPaginationHelper(builder: PaginationHelper.Builder): PaginationHelper {
        // Throws before onCreateView or after onDestroyView, because the paginated view is
        // asserted non-null.
        return builder.bindPaginationHelper(paginatedView!!)
    }


    fun scrollToPositionWithOffset(position: Int) {
        val itemCount = paginatedView?.run {
            recyclerView?.run {
                adapter?.run {
                    itemCount
                }
            }
        } ?: 0
        // With 10 items, position 9 counts as last and gets offset 0, while position 5 gets a 48dp
        // offset. A missing or empty adapter gives itemCount 0, so every position counts as last.
        val isPositionLast = position >= itemCount - 1
        val offset = if (isPositionLast) 0 else Screen.dp(48f)
        (paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
    }

    override fun onReplyBarReset() {
        replyBar?.reset()
        collapseReplyBar()
    }

    fun setReplyTarget(userId: Int, name: String) {
        replyBar?.setReplyTo(userId, name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.addOnLayoutChangeListener(LayoutChangeListener(this))
    }

    fun addScrollListener(listener: AbsListView.OnScrollListener) {
        scrollListener.a(listener)
    }

    fun removeScrollListener(listener: AbsListView.OnScrollListener) {
        scrollListener.b(listener)
    }

    fun setAdapter(adapter: SimpleAdapter<*, RecyclerView.ViewHolder>) {
        paginatedView?.setAdapter(adapter)
    }

    fun openForResult(navigator: Navigator, requestCode: Int) {
        navigator.startForResult(this, requestCode)
    }

    protected open fun isPositionZero(position: Int): Boolean = position == 0

    fun addDisposable(subscription: Disposable) {
        disposeOnDestroy(subscription)
    }

    /**
     * Runs action once the keyboard is visible: at once if it already is. Otherwise a
     * KeyboardListener is registered with KeyboardController and a ResultReceiver is passed to
     * showKeyboard. On RESULT_SHOWN the receiver removes that listener and runs action itself.
     * Without a reply bar nothing asks for the keyboard.
     */
    fun onKeyboardOpened(action: () -> Unit) {
        if (!KeyboardController.isKeyboardVisible()) {
            val keyboardListener = KeyboardListener(action)
            KeyboardController.addListener(keyboardListener)
            val receiver = object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    if (resultCode == InputMethodManager.RESULT_SHOWN) {
                        KeyboardController.removeListener(keyboardListener)
                        action()
                    }
                }
            }
            replyBar?.showKeyboard(receiver)
        } else {
            action()
        }
    }

    fun showGroupPicker(builder: Picking.Builder) {
        val pickAction = {
            openForResult(builder, 101)
        }
        // With the keyboard open, it is hidden first and the launch with request code 101 is
        // deferred through runDelayed with 300; otherwise the picker opens at once.
        if (KeyboardController.isKeyboardVisible()) {
            KeyboardUtils.hideKeyboard(activity)
            runDelayed(pickAction, 300)
        } else {
            pickAction()
        }
    }

    protected fun setCommentsContract(contract: CommentsListContract.CommentsListMentionHost?) {
        this.commentsContract = contract
    }

    protected fun setReplyBar(bar: ReplyBarView?) {
        this.replyBar = bar
    }

    fun setReplyBarState(state: Int) {
        replyBar?.setState(state)
    }

    fun pauseReplyBar() {
        replyBar?.pause()
    }

    fun resumeReplyBar() {
        replyBar?.resume()
    }

    fun clearReplyBar() {
        replyBar?.clear()
    }

    /**
     * Scrolls so the item at position ends above the visible bottom. The item height comes from
     * its bound holder, or 72dp if the item has no bound holder. The bottom is the tab host's
     * bottom on Lollipop and later, else the screen height. For example, bottom 1800, list top
     * 1000 and height 900 give a gap of -100, so the item is placed at offset -100. A gap of zero
     * or more leaves the list alone, and without a reply bar nothing runs.
     */
    fun ensurePositionVisibleFromBottom(position: Int) {
        val pv = paginatedView ?: return
        val recyclerView = pv.recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemHeight = recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.height ?: Screen.dp(72f)
        recyclerView.getLocationOnScreen(screenLocation)
        val y = screenLocation.last()
        val bottom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) anchorView?.bottom
                ?: Screen.height() else Screen.height()
        replyBar?.runWhenLaidOut {
            val gap = bottom - y - itemHeight
            if (gap < 0) {
                layoutManager.scrollToPositionWithOffset(position, gap)
            }
        }
    }

    /**
     * Aligns the item's top with the list's top edge.
     */
    fun ensurePositionVisibleFromTop(position: Int) {
        (paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
    }

    protected fun setPlaceholderView(view: View?) {
        this.placeholderView = view
    }

    fun hidePlaceholder() {
        placeholderView?.setVisible(false)
    }


    /**
     * Reads the reversed flag that ReverseOnScrollListener keeps in step with the scroll position;
     * it is false while there is no view.
     */
    fun isPaginationActive(): Boolean {
        return paginatedView?.isReversed() ?: false
    }

    fun getActivityLauncher(): ActivityLauncher = ActivityLauncherFactory.create(this)

    fun collapseReplyBar() {
        replyBar?.collapse()
    }

    fun bindAnimationView(id: String, view: VKAnimationView) {
        animationScrollListener.add(id, view)
    }

    fun unbindAnimationView(id: String) {
        animationScrollListener.remove(id)
    }

    /**
     * Back is consumed only to collapse an expanded reply bar; any other case returns false.
     */
    override fun onBackPressed(): Boolean {
        return if (replyBar?.isExpanded() ?: false) {
            collapseReplyBar()
            true
        } else {
            false
        }
    }

    /**
     * The reply bar's state is stored only when a bar exists and returns a bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = replyBar?.saveState()
        if (bundle != null) outState.putBundle("STATE_REPLY_BAR_VIEW", bundle)
    }

    protected fun getPaginatedView(): BottomSwipePaginatedView? {
        return paginatedView
    }

    protected fun getReplyBar(): ReplyBarView? {
        return replyBar
    }

    protected fun getPlaceholderView(): View? {
        return placeholderView
    }

    /** The view shown while the list has no comments. */
    protected fun getEmptyView(): View? = view?.findViewById(R.id.comments_empty)

    protected fun getReplyBarOptions() = ReplyBarContract.Options(R.string.comment_hint)

    /** The screen's send button, usable while the reply bar holds a text. */
    protected fun setSendButton(button: View?) {
        // A null button is ignored, and so is any button while no reply bar is set.
        if (button != null) replyBar?.setSendButton(button)
    }

    fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(context)
        replyBar?.onKeyboardHidden()
    }

    /**
     * Keeps the paginated view's reversed flag true exactly while the last item is within the
     * visible range.
     */
    inner class ReverseOnScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // For 50 items with 5 visible, first=30 gives 35 < 50, so the list can scroll down.
            // First=45 gives 50 < 50, false, so it counts as at the bottom.
            val canRecyclerScrollDown = firstVisibleItem + visibleItemCount < totalItemCount
            // Each branch calls setReversed only when the flag must change, so repeated scroll
            // events at the same place do nothing.
            if ((getPaginatedView()?.isReversed() ?: false) && canRecyclerScrollDown) {
                getPaginatedView()?.setReversed(false)
            } else if (!(getPaginatedView()?.isReversed() ?: false) && !canRecyclerScrollDown) {
                getPaginatedView()?.setReversed(true)
            }
        }
    }
}
