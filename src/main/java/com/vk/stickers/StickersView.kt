/*
 * Builds a sticker keyboard from a grid and its adapter and fills it from the shared Stickers
 * packs, plus a recent list kept in this view. Picks are forwarded as Sticker models. Attaching
 * registers the update runnable, fills the grid at once from the packs already loaded, then asks
 * for a reload whose result runs update again. Detaching unregisters it.
 */
package com.vk.stickers

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Sticker
import com.vk.stickers.d.StickerKeyboardListener

/**
 * The sticker keyboard of a composer: the user's sticker packs from the store (Stickers) page after page in one grid,
 * each owned pack under its header, each one to get under its buy row (StickersKeyboardAdapter), the stickers picked
 * of late on top. A tab is a pack (openTab scrolls to it); a sticker picked goes to the listener while stickers are
 * enabled.
 */
class StickersView(context: Context) : FrameLayout(context) {

    interface StickersListener {
        fun onStickerSelected(sticker: Sticker)
    }

    private val adapter = StickersKeyboardAdapter()
    private val list = StickersRecyclerView(context)
    /**
     * Most recent first and at most MAX_RECENT long; it lives only in this view's memory.
     */
    private val recent = ArrayList<StickerItem>()
    private var listener: StickersListener? = null
    private var stickersEnabled = true
    /**
     * Reads packs each time it runs, so every call shows the newest list.
     */
    private val update = Runnable { adapter.setData(Stickers.getInstance().packs, recent, emptyList()) }

    init {
        // The adapter also serves as the position provider, telling the grid which rows span its
        // full width.
        list.setPositionProvider(adapter)
        list.adapter = adapter
        adapter.setAnalytics(StickersKeyboardAnalytics())
        adapter.setKeyboardListener(object : StickerKeyboardListener {
            override fun onSectionSelected(i: Int) {}

            override fun onStickerSelected(stickerItem: StickerItem) {
                // While stickers are disabled, a tap neither changes the recent list nor reaches
                // the listener.
                if (!stickersEnabled) return
                // Moves a sticker picked again to the front instead of duplicating it: with recent
                // [3, 7, 9], picking 7 gives [7, 3, 9].
                recent.removeAll { it.id == stickerItem.id }
                recent.add(0, stickerItem)
                // With the list full at 8, a new sticker makes it 9 long and the oldest, now at
                // index 8, is dropped.
                if (recent.size > MAX_RECENT) recent.removeAt(MAX_RECENT)
                adapter.updateRecent(recent)
                // The pack is found by searching every pack's stickers. A sticker that is in no
                // pack is sent with pack id 0.
                val pack = Stickers.getInstance().packs.firstOrNull { p -> p.stickers.any { it?.id == stickerItem.id } }
                listener?.onStickerSelected(Sticker(stickerItem.id, pack?.id ?: 0, ImageList.from(stickerItem.url)))
            }

            override fun onStickerSent(i: Int, stickerStockItem: StickerStockItem, str: String) {}

            override fun onStockSelected(stickerStockItem: StickerStockItem) {}
        })
        addView(list)
    }

    fun setListener(listener: StickersListener?) {
        this.listener = listener
    }

    /** Off, picks go nowhere (the dialog can't be written to). */
    fun setStickersEnabled(enabled: Boolean) {
        // Taps still reach the adapter while disabled, so the flag is checked in
        // onStickerSelected; the grid is dimmed to 0.4 alpha meanwhile.
        stickersEnabled = enabled
        list.alpha = if (enabled) 1f else 0.4f
    }

    /** Scrolls to the [position]-th pack. */
    fun openTab(position: Int) {
        // An index past the loaded packs, including any index before the first load, does nothing.
        val pack = Stickers.getInstance().packs.getOrNull(position) ?: return
        // A negative position from the adapter scrolls to the top instead.
        list.scrollToPosition(adapter.getStickerPackPosition(pack.id).coerceAtLeast(0))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Stickers.getInstance().addListener(update)
        // Shows the packs already loaded right away, before the network answers.
        update.run()
        Stickers.getInstance().reload()
    }

    override fun onDetachedFromWindow() {
        // Unregistered before the super call, so a reload that finishes later no longer updates
        // this view.
        Stickers.getInstance().removeListener(update)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX_RECENT = 8
    }

    fun hide() {
        // Only hides the view; its Stickers registration stays until it is detached.
        visibility = View.GONE
    }
}
