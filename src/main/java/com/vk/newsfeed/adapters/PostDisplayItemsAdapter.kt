/*
 * Turns a list of PostDisplayItem rows into RecyclerView holders. getItemViewType reads each row's
 * viewType, createHolder maps that number to a holder class, and onBindViewHolder gives shared
 * listeners to the holder before binding the row. The adapter also owns a sticker view and a
 * keyboard popup, built in onAttachedToRecyclerView and cleared on detach. It keeps weak
 * references to inline write-bar and poster holders so that activity results, scroll state,
 * rotation and scroll deltas can be forwarded to them. Keyboard calls do nothing while no popup
 * exists, and stored listeners reach holders only at their next bind.
 */
package com.vk.newsfeed.adapters

import android.content.Intent
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.vk.common.view.listeners.CommonScrollListener
import com.vk.core.extensions.isDestroyedOrFinishing
import com.vk.core.util.AppContextHolder
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.core.vc.KeyboardController
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewByIdFromParent
import com.vk.fave.fragments.holders.FaveSmallHolder
import com.vk.fave.fragments.holders.FaveSmallSize
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper.PaginationListener
import com.vk.lists.SimpleAdapter
import com.vk.navigation.ActivityLauncher
import com.vk.newsfeed.holders.ActivityCommentHolder
import com.vk.newsfeed.holders.ActivityLikesHolder
import com.vk.newsfeed.holders.AdMarkHolder
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.BoardTopicPreviewHolder
import com.vk.newsfeed.holders.CommentPreviewHolder
import com.vk.newsfeed.holders.EasyPromoteButtonHolder
import com.vk.newsfeed.holders.EasyPromoteStateHolder
import com.vk.newsfeed.holders.ExpandCutHolder
import com.vk.newsfeed.holders.FooterHolder
import com.vk.newsfeed.holders.HeaderHolder
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vk.newsfeed.holders.LatestNewsHeaderHolder
import com.vk.newsfeed.holders.LatestNewsItemHolder
import com.vk.newsfeed.holders.LikesFooterHolder
import com.vk.newsfeed.holders.PaddingHolder
import com.vk.newsfeed.holders.ProductPreviewHolder
import com.vk.newsfeed.holders.ProfileDeletedTextHolder
import com.vk.newsfeed.holders.ProfilesRecommendationsHolder
import com.vk.newsfeed.holders.PromoButtonHolder
import com.vk.newsfeed.holders.RepostHolder
import com.vk.newsfeed.holders.ShittyCardsHolder
import com.vk.newsfeed.holders.ShittyFooterHolder
import com.vk.newsfeed.holders.ShittyHeaderHolder
import com.vk.newsfeed.holders.ShowMoreCommentsHolder
import com.vk.newsfeed.holders.SignatureHolder
import com.vk.newsfeed.holders.SimpleTextHolder
import com.vk.newsfeed.holders.SuggestedPostButtonsHolder
import com.vk.newsfeed.holders.TagConfirmationHolder
import com.vk.newsfeed.holders.TagsHolder
import com.vk.newsfeed.holders.TextHolder
import com.vk.newsfeed.holders.WidgetHolder
import com.vk.newsfeed.holders.poster.PosterHolder
import com.vk.newsfeed.holders.attachments.AnimatedStickerHolder
import com.vk.newsfeed.holders.attachments.AnimationHolder
import com.vk.newsfeed.holders.attachments.AppsCarouselHolder
import com.vk.newsfeed.holders.attachments.AudioArtistHolder
import com.vk.newsfeed.holders.attachments.AudioHolder
import com.vk.newsfeed.holders.attachments.AudioPlaylistHolder3
import com.vk.newsfeed.holders.attachments.AudioPlaylistHolderSmall
import com.vk.newsfeed.holders.attachments.BigArticleHolder
import com.vk.newsfeed.holders.attachments.BigSnippetHolder
import com.vk.newsfeed.holders.attachments.CheckInHolder
import com.vk.newsfeed.holders.attachments.DocumentFileHolder
import com.vk.newsfeed.holders.attachments.DocumentPreviewsHolder
import com.vk.newsfeed.holders.attachments.FaveBigSnippetHolder
import com.vk.newsfeed.holders.attachments.FaveMiddleSnippetHolder
import com.vk.newsfeed.holders.attachments.GraffitiHolder
import com.vk.newsfeed.holders.attachments.LinkHolder
import com.vk.newsfeed.holders.attachments.MapAddressHolder
import com.vk.newsfeed.holders.attachments.MarketHolder
import com.vk.newsfeed.holders.attachments.NarrativeHolder
import com.vk.newsfeed.holders.attachments.NoteHolder
import com.vk.newsfeed.holders.attachments.PodcastHolder
import com.vk.newsfeed.holders.attachments.PollHolder
import com.vk.newsfeed.holders.attachments.PrettyCardsHolder
import com.vk.newsfeed.holders.attachments.SingleAlbumHolder
import com.vk.newsfeed.holders.attachments.SingleDocumentThumbnailHolder
import com.vk.newsfeed.holders.attachments.SingleMarketAlbumHolder
import com.vk.newsfeed.holders.attachments.SinglePhotoHolder
import com.vk.newsfeed.holders.attachments.SmallSnippetHolder
import com.vk.newsfeed.holders.attachments.SnippetHolder
import com.vk.newsfeed.holders.attachments.StickerHolder
import com.vk.newsfeed.holders.attachments.StreetAddressHolder
import com.vk.newsfeed.holders.attachments.VideoSnippetFooterHolder
import com.vk.newsfeed.holders.attachments.WikiHolder
import com.vk.newsfeed.holders.attachments.ZhukovHolder
import com.vk.newsfeed.holders.inline.BigAudioInlineCommentHolder
import com.vk.newsfeed.holders.inline.BigThumbInlineCommentHolder
import com.vk.newsfeed.holders.inline.ComplexInlineCommentHolder
import com.vk.newsfeed.holders.inline.SmallAudioInlineCommentHolder
import com.vk.newsfeed.holders.inline.SmallThumbInlineCommentHolder
import com.vk.newsfeed.holders.inline.TextInlineCommentHolder
import com.vk.stickers.AnimationScrollController
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
import com.vk.utils.sensor.RotationSensorEventProvider1
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.video.VideoAutoPlayHolder
import com.dalsaza.lite.ui.holder.video.VideoSimpleHolder
import com.dalsaza.lite.ui.holder.video.VideoSnippetAutoPlayHolder
import com.dalsaza.lite.ui.items.PostDisplayItem
import com.dalsaza.lite.ui.recyclerview.Provider
import java.lang.ref.WeakReference
import me.grishka.appkit.preloading.PrefetchInfoProvider

/**
 * Most overrides answer a position-based query by reading the PostDisplayItem at that position, or
 * act on the owned sticker view and keyboard popup.
 */
open class PostDisplayItemsAdapter : SimpleAdapter<PostDisplayItem, RecyclerView.ViewHolder>, PaginationListener, InlineWriteBarHolder.InlineWriteBarListener, RotationSensorEventProvider1, Provider, PrefetchInfoProvider {

    constructor() : super()
    constructor(dataSet: ListDataSet<PostDisplayItem>) : super(dataSet)

    /**
     * A position with no item reports -1, and createHolder sends that to the empty holder.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.viewType ?: -1
    /**
     * A position with no item reports zero images.
     */
    override fun getImageCountForItem(position: Int) = getItem(position)?.imageCount ?: 0
    /**
     * Ids are just positions and stable ids are declared off, so an id follows the slot, not the
     * content.
     */
    override fun getItemId(position: Int) = position.toLong()
    override fun isEmpty(): Boolean = itemCount == 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)
    /**
     * A missing item reports a span of -1.
     */
    override fun getItemSpan(position: Int) = getItem(position)?.span ?: -1
    override fun hasStableItemIds(): Boolean = false

    /**
     * Collapses the app bar without animation, then, in a block posted to the list, scrolls so the
     * item's top sits offset pixels above containerBottom minus keyboard height. Example: list top
     * at screen y=100, screen height 1920, keyboard 800, offset 200 gives 1120 - 200 - 100 = 820
     * from the list top, which is screen y 920, that is 200 above 1120.
     */
    override fun scrollToPositionWithOffset(position: Int, offset: Int) {
        val recyclerView = recyclerView
        val ctx = recyclerView?.context
        val activity = ctx?.toActivity()

        // Returns early only when all three are present and the activity is ending. A null
        // RecyclerView falls through, and then the posted block never runs.
        if (recyclerView != null && ctx != null && activity != null && activity.isDestroyedOrFinishing()) return

        appBarLayoutRef?.get()?.setExpanded(false, false)
        recyclerView?.post {
            // Fills the reused location buffer; its last element is the list's top y on screen.
            this.recyclerView?.getLocationOnScreen(location)
            val offsetTop = location.last()
            val layoutManager = this.recyclerView?.layoutManager as? LinearLayoutManager
            val bottomView = bottomView
            // Below API 21, or with no bottomView, the screen height serves as the container's
            // bottom edge.
            val containerBottom = if (Build.VERSION.SDK_INT >= 21 && bottomView != null) bottomView.bottom else Screen.getScreenHeight()
            val containerHeight = containerBottom  - KeyboardController.getKeyboardHeight()
            // If the layout manager is not a LinearLayoutManager the cast yields null and nothing
            // scrolls.
            layoutManager?.scrollToPositionWithOffset(position, containerHeight - offset - offsetTop)
        }
    }

    /**
     * Returns null when the position has no item.
     */
    override fun getImageURL(position: Int, image: Int): String? = getItem(position)?.getImageUrl(image)

    /**
     * Fields are cleared only when the list being detached is the one this adapter points to.
     * Detaching from another RecyclerView keeps the popup and sticker view.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (this.recyclerView === recyclerView) {
            stickersView = null
            keyboardPopup = null
            bottomView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Only holders that are CommonScrollListener are checked against the poster list.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is CommonScrollListener)
            // Walks backwards so removeAt does not shift entries not yet visited. Only references
            // to this exact holder are dropped; references whose holder was already collected stay
            // in the list.
            for (i in posterHolders.size - 1 downTo 0)
                if (holder === posterHolders.getOrNull(i)?.get())
                    posterHolders.removeAt(i)
    }

    /**
     * Forwards the rotation to every poster holder still alive.
     */
    override fun onRotationChanged(x: Float, y: Float) {
        super.onRotationChanged(x, y)
        for (i in 0 until posterHolders.size)
            posterHolders.getOrNull(i)?.get()?.onRotationChanged(x, y)
    }

    /**
     * Only BaseNewsEntryHolder instances are bound; any other holder is left untouched. The entry
     * listener and the type-specific wiring are set before bindItem, so the holder already has its
     * callbacks when it renders the row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseNewsEntryHolder<*>) {
            holder.setHolderListener(holderListener)
            val displayItem = dataSet[position]
            // The AnimatedStickerHolder branch registers the animation view under the entry's key,
            // and is skipped while no controller is set.
            when (holder) {
                is HeaderHolder ->
                    holder.setListener(listener)
                is LatestNewsHeaderHolder ->
                    holder.setListener(listener)
                is AnimatedStickerHolder ->
                    animationScrollController?.onAnimationReady(displayItem.entry.key, holder.animationView)
                is TagConfirmationHolder ->
                    holder.setOnConfirmedCallback(tagCallback)
                is SnippetHolder ->
                    holder.setClickListener(listener)
                is FaveSmallHolder ->
                    holder.setListener(listener)
            }
            holder.bindItem(displayItem)
        }
    }

    // Unknown view types get an empty holder
    open fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseNewsEntryHolder<*> = when (viewType) {
        // Types 0 and 20 build the same holder class with two different layouts.
        0 -> HeaderHolder(R.layout.feed_item_header, viewGroup)
        20 -> HeaderHolder(R.layout.feed_item_group_header, viewGroup)
        1 -> FooterHolder(viewGroup)
        375 -> TagsHolder(viewGroup)
        2 -> TextHolder(viewGroup)
        8 -> SignatureHolder(viewGroup)

        3 -> RepostHolder(viewGroup)
        4 -> CommentPreviewHolder(viewGroup)
        21 -> AdMarkHolder(viewGroup)
        10 -> SuggestedPostButtonsHolder(viewGroup)
        12 -> ShittyHeaderHolder(viewGroup)
        14 -> ShittyFooterHolder(viewGroup)
        13 -> ProfilesRecommendationsHolder(viewGroup)
        15 -> ShittyCardsHolder(viewGroup)
        17 -> PaddingHolder(viewGroup)
        16 -> TagConfirmationHolder(viewGroup)
        30 -> LatestNewsItemHolder(viewGroup)
        31 -> LatestNewsHeaderHolder(viewGroup)
        73 -> LikesFooterHolder(viewGroup)
        32 -> PromoButtonHolder(viewGroup)
        78 -> ExpandCutHolder(viewGroup)

        37 -> SimpleTextHolder(viewGroup)
        38 -> ProfileDeletedTextHolder(viewGroup)
        74 -> ShowMoreCommentsHolder(viewGroup)
        18 -> ActivityLikesHolder(viewGroup)
        19 -> ActivityCommentHolder(viewGroup)
        // Types 22 to 29 and 55 are passed to WidgetHolder.create, which receives the type number
        // itself.
        22, 23, 24, 25, 26, 27, 28, 29,
        55 -> WidgetHolder.create(viewType, viewGroup)

        // Types 35 and 36 share one holder class.
        35, 36 -> MapAddressHolder(viewGroup)
        33 -> StreetAddressHolder(viewGroup)
        34 -> CheckInHolder(viewGroup)

        // Every ZhukovHolder gets the same pool owned by this adapter.
        5 -> ZhukovHolder(viewGroup, zhukovPool)
        45 -> AudioPlaylistHolder3(viewGroup)
        80 -> AudioPlaylistHolderSmall(viewGroup)
        6 -> AudioHolder(viewGroup)
        76 -> AudioArtistHolder(viewGroup)
        7 -> AnimationHolder(viewGroup)
        9 -> DocumentPreviewsHolder(viewGroup)
        11 -> SingleDocumentThumbnailHolder.create(viewGroup)
        39 -> DocumentFileHolder(viewGroup)

        48 -> BigArticleHolder(viewGroup)
        42 -> BigSnippetHolder(viewGroup)
        41 -> SmallSnippetHolder(viewGroup)
        43 -> LinkHolder(viewGroup)
        49 -> PrettyCardsHolder(viewGroup)
        44 -> WikiHolder(viewGroup)
        54 -> NoteHolder(viewGroup)
        46 -> MarketHolder(viewGroup)

        40 -> PollHolder(viewGroup)

        56 -> EasyPromoteButtonHolder(viewGroup)
        57 -> EasyPromoteStateHolder(viewGroup)

        50 -> SinglePhotoHolder(viewGroup)
        53 -> SingleMarketAlbumHolder(viewGroup)
        52 -> SingleAlbumHolder(viewGroup)
        51 -> VideoSimpleHolder(viewGroup)
        58 -> VideoAutoPlayHolder(viewGroup)

        72 -> VideoSnippetFooterHolder(viewGroup)
        71 -> VideoSnippetAutoPlayHolder(viewGroup)

        59 -> TextInlineCommentHolder(viewGroup)
        60 -> SmallThumbInlineCommentHolder(viewGroup)
        61 -> BigThumbInlineCommentHolder(viewGroup)
        62 -> SmallAudioInlineCommentHolder(viewGroup)
        63 -> BigAudioInlineCommentHolder(viewGroup)
        64 -> ComplexInlineCommentHolder(viewGroup)
        // Each write bar is recorded weakly so activity results, scroll state and visibility can
        // reach it later.
        65 -> {
            // Reads activityLauncher, so it must already be set here.
            val holder = InlineWriteBarHolder(viewGroup, activityLauncher, this)
            inlineWriteBars.add(WeakReference(holder))
            holder
        }
        66 -> StickerHolder(viewGroup)
        67 -> AnimatedStickerHolder(viewGroup)
        68 -> GraffitiHolder(viewGroup)
        69 -> BoardTopicPreviewHolder(viewGroup)
        70 -> PodcastHolder(viewGroup)
        // Posters are tracked only on API 21 and up. On older devices they get no rotation or
        // scroll callbacks from this adapter.
        75 -> PosterHolder(viewGroup).also {
            if (Build.VERSION.SDK_INT >= 21)
                posterHolders.add(WeakReference(it))
        }
        77 -> NarrativeHolder(viewGroup)
        376 ->
            FaveBigSnippetHolder(viewGroup)
        // Types 377 and 378 both give the SMALL size.
        377,
        378 ->
            FaveSmallHolder(viewGroup, FaveSmallSize.SMALL)
        379 ->
            FaveSmallHolder(viewGroup, FaveSmallSize.BIG)
        // Types 380 and 381 both give the SQUARE size.
        380,
        381 ->
            FaveSmallHolder(viewGroup, FaveSmallSize.SQUARE)
        382 ->
            FaveMiddleSnippetHolder(viewGroup)
        374 ->
            ProductPreviewHolder(viewGroup)
        383 ->
            AppsCarouselHolder(viewGroup)
        else -> EmptyEntryHolder(viewGroup)
    }

    /**
     * Must be assigned before the first type 65 holder is created. Reading an unset lateinit
     * throws.
     */
    lateinit var activityLauncher: ActivityLauncher
    private val zhukovPool = ZhukovVhPool()
    /**
     * Given at bind to header, latest-news header, snippet and fave small holders.
     */
    private var listener: PostDisplayItemsListener? = null
    /**
     * Given at bind to every BaseNewsEntryHolder.
     */
    private var holderListener: BaseNewsEntryHolder.HolderListener? = null
    private var animationScrollController: AnimationScrollController? = null
    /**
     * Given to every TagConfirmationHolder. Running it notifies a change of the whole data set.
     */
    private var tagCallback: Runnable = TagConfirmationRunnable(this)
    private var stickersView: StickersView? = null
    private var keyboardPopup: KeyboardPopup? = null
    private var bottomView: View? = null
    private var appBarLayoutRef: WeakReference<AppBarLayout>? = null
    /**
     * Reused buffer for getLocationOnScreen, so each scroll request does not allocate.
     */
    private val location = intArrayOf(0, 0)

    /**
     * Held weakly so the adapter does not keep holders alive. Entries are added and never removed
     * here, so each reader skips cleared references.
     */
    private val inlineWriteBars = mutableListOf<WeakReference<InlineWriteBarHolder>>()

    /**
     * Filled only on API 21 and up; entries are removed when their holder is recycled.
     */
    private val posterHolders = mutableListOf<WeakReference<PosterHolder>>()

    interface PostDisplayItemsListener {
        fun onEntryAction(sender: View, e: NewsEntry)
    }

    /**
     * Despite the name, this sets the PostDisplayItemsListener, not the per-holder HolderListener.
     */
    fun setHolderListener(listener: PostDisplayItemsListener?) {
        this.listener = listener
    }

    /**
     * Takes effect for each holder at its next bind.
     */
    fun setEntryHolderListener(listener: BaseNewsEntryHolder.HolderListener?) {
        holderListener = listener
    }

    /**
     * Applied at once to the current sticker view and not stored. Before attach it does nothing,
     * and a sticker view built by a later attach does not get it.
     */
    override fun setStickersListener(listener: StickersView.StickersListener) {
        stickersView?.setListener(listener)
    }

    /**
     * Applied at once to the current popup and not stored. Before attach it does nothing, and a
     * popup built by a later attach does not get it.
     */
    override fun setKeyboardListener(listener: KeyboardPopup.KeyboardPopupListener?) {
        keyboardPopup?.setListener(listener)
    }

    /**
     * Backs a plain empty View and ignores the entry it is given.
     */
    class EmptyEntryHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(View(parent.context), parent) {
        override fun bind(entry: NewsEntry) {}
    }

    private class TagConfirmationRunnable(private val adapter: PostDisplayItemsAdapter) : Runnable {
        override fun run() {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Each attach builds a new sticker view and, when possible, a new popup. If the list's context
     * is null, the application context is used.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val ctx = recyclerView.context ?: AppContextHolder.context
        val stickersView = StickersView(ctx)
        // The popup is built only when the context resolves to an activity. It is anchored to
        // fragment_container if found, else to the root view. With neither, return@let skips it
        // and the earlier popup value stays.
        stickersView.context.toActivity()?.let {
            keyboardPopup = KeyboardPopup(it,
                    it.findViewById<View>(R.id.fragment_container) ?: recyclerView.rootView ?: return@let, stickersView, false)
        }
        this.stickersView = stickersView
        // The app bar is looked up by id from the root view and held weakly for
        // scrollToPositionWithOffset.
        recyclerView.rootView?.findViewByIdFromParent<AppBarLayout>(R.id.bar_layout)?.let {
            appBarLayoutRef = WeakReference(it)
        }
    }

    override fun attachKeyboardTo(inputView: View) {
        // The hex literal is beyond Int range, so Kotlin types it as Long; toInt keeps its low 32
        // bits.
        keyboardPopup?.show(inputView, 0xFFEBEEF2.toInt())
    }

    // Only request codes above 10000 are routed to the inline write bars
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Missing extras read as 0 and are then compared with the post's ownerId and postId as
        // they are.
        if (data == null || requestCode <= 10000) return
        val targetOwner = data.getIntExtra("owner_id", 0)
        val targetPost = data.getIntExtra("post_id", 0)
        for (holderRef in inlineWriteBars) {
            val holder = holderRef.get() ?: continue
            // Detached write bars are skipped even if their holder is still alive.
            if (!holder.itemView.isAttachedToWindow) continue
            // An attached holder with a null item ends the whole search instead of moving on.
            val post = holder.item as Post? ?: return
            // The first matching write bar gets the result and the loop stops there.
            if (post.ownerId == targetOwner && post.postId == targetPost) {
                holder.writeBar.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
    }

    /**
     * Updates the display items of a single entry.
     */
    fun updatePostDisplayItem(entry: NewsEntry, index: Int) {
        // index is compared with viewType. With index 2, only rows of view type 2 whose entry
        // equals the given one receive the new instance.
        updateItems({ item: PostDisplayItem ->
            item.viewType == index && item.entry == entry
        }, { item: PostDisplayItem ->
            item.entry = entry
        })
    }

    fun updatePostDisplayItems(entries: Set<NewsEntry>, viewTypes: Set<Int>) {
        // Matching uses equality, and the row is given the instance found in the set. A row
        // holding an older equal object ends up with the one passed in.
        updateItems({ item: PostDisplayItem ->
            item.viewType in viewTypes && item.entry in entries
        }, { item: PostDisplayItem ->
            entries.find { it == item.entry }?.let { item.entry = it }
        })
    }

    /**
     * Every scroll-state change is sent to each live write bar. Only the start of a drag hides
     * input.
     */
    fun onScrollStateChanged(state: Int) {
        inlineWriteBars.forEach { holderRef ->
            holderRef.get()?.let { holder: InlineWriteBarHolder ->
                holder.writeBar?.onListScrollStateChanged()
            }
        }

        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            recyclerView?.context?.let { ctx ->
                if (KeyboardController.isKeyboardVisible()) {
                    KeyboardUtils.hideKeyboard(ctx)
                } else {
                    val softInputMode = ctx.toActivity()?.window?.attributes?.softInputMode
                    // With ADJUST_NOTHING the keyboard is hidden and the popup dismissed; any
                    // other mode only dismisses the popup.
                    if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                        KeyboardUtils.hideKeyboard(ctx)
                        keyboardPopup?.dismiss()
                    } else {
                        keyboardPopup?.dismiss()
                    }
                }
            }
        }
    }

    override fun hideKeyboardPanel() {
        keyboardPopup?.hidePanel()
    }

    /**
     * Reports false while no popup exists.
     */
    override fun isKeyboardPopupShown(): Boolean {
        return keyboardPopup?.isShowing() == true
    }

    /**
     * Forwards to each write bar still alive.
     */
    override fun notifyInlineBarsVisible() {
        inlineWriteBars.forEach {
            it.get()?.onBecameVisible()
        }
    }

    override fun hideStickers() {
        stickersView?.hide()
    }

    /**
     * Collapses every live write bar first, then dismisses the popup.
     */
    fun hideWriteBars() {
        inlineWriteBars.forEach {
            it.get()?.collapse()
        }
        keyboardPopup?.dismiss()
    }

    fun closeKeyboardPopup() {
        keyboardPopup?.dismiss()
    }

    /**
     * Only calls super; poster holders get no settled callback from here.
     */
    override fun onRotationSettled(x: Float, y: Float) {
        super.onRotationSettled(x, y)
    }

    /**
     * Returns whether the popup was showing before the call, and false when there is no popup.
     */
    fun dismissKeyboardPopup(): Boolean =
            keyboardPopup?.let {
                val isShown = it.isShowing()
                if (isShown) {
                    it.dismiss()
                }
                isShown
            } ?: false

    /**
     * Same check as dismissKeyboardPopup, without reporting the result.
     */
    override fun dismissKeyboardPopupIfShown() {
        keyboardPopup?.let {
            if (it.isShowing()) {
                it.dismiss()
            }
        }
    }

    /**
     * Affects only AnimatedStickerHolder binds after this call. Passing null stops registration.
     */
    fun setAnimationScrollController(controller: AnimationScrollController?) {
        animationScrollController = controller
    }

    /**
     * Forwards scroll deltas to each live poster holder in the order they were created.
     */
    fun dispatchPosterScroll(dx: Int, dy: Int) {
        for (i in 0 until posterHolders.size)
            posterHolders.getOrNull(i)?.get()?.onScrolled(dx, dy)
    }
}
