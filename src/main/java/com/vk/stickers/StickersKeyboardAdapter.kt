/*
 * Flattens favorites, recently used stickers and sticker packs into one list of header, buy and
 * sticker rows for a keyboard grid. favoritesCount and recentStickersCount hold the size of the
 * two top sections, each including its header. updateFavorites and updateRecent use these counts
 * to splice those sections in place. Every change to the list ends by rebuilding a flat sticker
 * list and a map from adapter index to index in that list, and the scroll methods map fractions
 * and positions onto header and buy rows.
 */
package com.vk.stickers

import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.ViewGroup
import com.vk.core.extensions.set
import com.vk.core.util.AppContextHolder
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.emoji.ScrollPositionProvider
import com.vk.lists.SimpleAdapter
import com.vk.stickers.b.StickerBaseRecyclerItem
import com.vk.stickers.b.StickerBuyRecyclerItem
import com.vk.stickers.b.StickerHeaderRecyclerItem
import com.vk.stickers.b.StickerRecyclerItem
import com.vk.stickers.d.StickerKeyboardListener
import com.vk.stickers.holders.StickerBuyHolder
import com.vk.stickers.holders.StickerHeaderHolder
import com.vk.stickers.holders.StickerHolder

class StickersKeyboardAdapter : SimpleAdapter<StickerBaseRecyclerItem, RecyclerView.ViewHolder>(),
        ScrollPositionProvider, StickersRecyclerView.PositionProvider {

    private var keyboardListener: StickerKeyboardListener? = null

    private var recentStickersCount = 0
    private var favoritesCount = 0

    private var analytics: StickersKeyboardAnalytics? = null

    private var stickerCache: List<StickerItem>? = null
    private val stickerPositions = SparseIntArray()

    fun setAnalytics(analytics: StickersKeyboardAnalytics) {
        this.analytics = analytics
    }

    fun setKeyboardListener(listener: StickerKeyboardListener) {
        keyboardListener = listener
    }

    /**
     * Order: favorites header and favorites (pack id -3), recent header and recents (-1), then
     * packs. With 3 favorites and 5 recents, favoritesCount is 4 and recentStickersCount is 6,
     * since both counts include their header.
     */
    fun setData(data: List<StickerStockItem>, recentStickers: List<StickerItem>, favoritesStickers: List<StickerItem>) {
        clear()
        favoritesCount = 0
        recentStickersCount = 0

        val list = mutableListOf<StickerBaseRecyclerItem>()

        if (favoritesStickers.isNotEmpty()) {
            list.add(StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_favorites), -3))
            list.addAll(favoritesStickers.map { sticker -> StickerRecyclerItem(sticker, -3, null, "favourite") })

            favoritesCount = list.size
        }

        if (recentStickers.isNotEmpty()) {
            list.add(StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_recently_used), -1))

            list.addAll(recentStickers.map { sticker -> StickerRecyclerItem(sticker, -1, null, "recent") })
            recentStickersCount = list.size - favoritesCount
        }

        // Purchased packs get a header and buyable unpurchased packs get a buy row, each followed
        // by the pack's non-null stickers; other packs are left out.
        for (pack in data) {
            if (pack.isPurchased) {
                list.add(StickerHeaderRecyclerItem(pack.title, pack.id))
                if (pack.stickers.isNotEmpty()) {
                    list.addAll(pack.stickers.mapNotNull { sticker -> sticker?.let { StickerRecyclerItem(it, pack.id, pack, "keyboard") } })
                }
            } else if (pack.isBuyable) {
                list.add(StickerBuyRecyclerItem(pack))
                if (pack.stickers.isNotEmpty()) {
                    list.addAll(pack.stickers.mapNotNull { sticker -> sticker?.let { StickerRecyclerItem(it, pack.id, pack, "keyboard") } })
                }
            }
        }

        setItems(list)
        rebuildStickerCache()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is a sticker, 2 is a buy row, and any other value is a header.
        when (viewType) {
            1 -> return StickerHolder(parent.context, keyboardListener)
            2 -> return StickerBuyHolder(parent.context, keyboardListener)
            else -> return StickerHeaderHolder(parent.context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        val item = getItem(position) as StickerBaseRecyclerItem
        // A holder is bound only when the item's class matches its view type; on a mismatch the
        // holder is left unbound.
        if (type == 1 && item is StickerRecyclerItem) (holder as StickerHolder).bind(item)
        else if (type == 0 && item is StickerHeaderRecyclerItem) (holder as StickerHeaderHolder).bind(item)
        else if (type == 2 && item is StickerBuyRecyclerItem) (holder as StickerBuyHolder).bind(item)
    }

    override fun getItemViewType(position: Int) = getItem(position).viewType

    /**
     * Also drops the derived sticker list and position map; setData refills both after clearing.
     */
    override fun clear() {
        super.clear()
        stickerCache = null
        stickerPositions.clear()
    }

    /**
     * Counts header and buy rows at indices 0 through position inclusive. For [header, sticker,
     * sticker, header, sticker] and position 4, the result is 2.
     */
    override fun getStickerPosition(position: Int): Int {
        var stickerPosition = 0
        for (i in 0..position) {
            if (isNonStickerItem(i)) {
                stickerPosition++
            }
            if (i == position) {
                break
            }
        }
        return stickerPosition
    }

    override fun getPositionForFraction(fraction: Float): Int {
        // Example: 100 items and fraction 0.37 give 37; fraction 1.0 gives 100, which is clamped
        // to 99. With no items the clamp yields -1, which is returned after the loop finds
        // nothing.
        val position = Math.min((itemCount * fraction).toInt(), itemCount - 1)

        // Always start with zero position
        if (position == 0) {
            return 0
        }

        analytics?.onFastScroll()

        // Find the nearest header or buy item at or before this position.
        for (i in position downTo 0) {
            if (isNonStickerItem(i)) {
                return i
            }
        }

        return position
    }

    override fun isNonStickerItem(position: Int): Boolean {
        return getItemViewType(position) == 0 || getItemViewType(position) == 2
    }

    /**
     * Expects the recent section to sit right after favorites. With a recent header present, rows
     * are written from favoritesCount + 1; with none, a header goes first in newData and writing
     * starts at favoritesCount.
     */
    fun updateRecent(recentStickers: List<StickerItem>) {
        val recentList: MutableList<StickerBaseRecyclerItem> = MutableList(recentStickers.size) {
            StickerRecyclerItem(recentStickers[it], -1, null, "recent")
        }

        val newData = recentList.toMutableList()
        var insertPosition = favoritesCount + 1

        // Check if all recent stickers were deleted
        if (recentStickersCount == 0) {
            insertPosition = favoritesCount
            newData.add(0, StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_recently_used), -1))
        }

        // First append first x items that are new
        if (recentStickersCount < recentStickers.size + 1) {
            val append = newData.subList(0, recentStickers.size + 1 - recentStickersCount)
            insertAll(insertPosition, append)
            recentStickersCount = recentStickers.size + 1
        }

        updateRange(insertPosition, newData)
        rebuildStickerCache()
    }

    /**
     * Matches either the pack's header or its buy row, whichever the pack has.
     */
    fun getStickerPackPosition(stickerPackId: Int): Int {
        return indexOfFirst { item ->
            // Regular sticker pack
            (item is StickerHeaderRecyclerItem && item.packId == stickerPackId)
                || (item is StickerBuyRecyclerItem && item.pack.id == stickerPackId)
        }
    }

    fun getItemSpan(position: Int): Int = getItem(position).spanSize

    fun updateFavorites(favoritesStickers: List<StickerItem>) {
        // Removes the old header and favorites, which favoritesCount covers. The new stickers are
        // prepended before the header, so the header ends up at index 0.
        removeRange(0, favoritesCount)
        prependAll(favoritesStickers.mapTo(ArrayList(10)) { sticker -> StickerRecyclerItem(sticker, -3, null, "favourite") })

        if (favoritesStickers.isNotEmpty()) {
            prepend(StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_favorites), -3))
            favoritesCount = favoritesStickers.size + 1
        } else {
            favoritesCount = 0
        }
        rebuildStickerCache()
    }

    fun getStickerPositions() = stickerPositions

    fun getStickerCache(): List<StickerItem>? {
        return stickerCache
    }

    fun hasFavorites(): Boolean {
        return favoritesCount > 0
    }

    /**
     * Example: [header, sticker, sticker, header, sticker] gives positions {1→0, 2→1, 4→2} and a
     * cache of three stickers.
     */
    private fun rebuildStickerCache() {
        val stickerCache = mutableListOf<StickerItem>()
        stickerPositions.clear()
        forEachIndexed { index, item ->
            if (item is StickerRecyclerItem) {
                stickerPositions.set(index, stickerCache.size)
                stickerCache.add(item.sticker)
            }
        }
        this.stickerCache = stickerCache
    }
}
