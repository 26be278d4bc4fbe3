/*
 * Keeps one shared instance whose packs field is replaced wholesale on each successful reload.
 * Registered Runnables run after every replacement, and callers read packs directly rather than
 * receiving the list.
 */
package com.vk.stickers

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.StickerStockItem
import org.json.JSONObject

/**
 * The user's sticker packs, as the store gives them (store.getProducts): the ones owned and the ones that can be
 * bought. reload fetches them; each listener hears of every new list, on the main thread. A failure keeps the last
 * list (StickersClosure3). Its styler tells how stickers are drawn.
 */
class Stickers private constructor() {
    /**
     * A plain ArrayList that the reload's success path walks on the main thread, so changes to it
     * belong on that thread too.
     */
    private val listeners = ArrayList<Runnable>()

    /**
     * Volatile, so a reader on another thread sees the latest list assigned. It stays empty until
     * the first reload succeeds.
     */
    @Volatile
    var packs: List<StickerStockItem> = emptyList()
        private set

    /** How stickers are drawn; the message view is given it. */
    class Styler

    private val styler = Styler()

    fun styler() = styler

    fun addListener(listener: Runnable) {
        listeners.add(listener)
    }

    fun removeListener(listener: Runnable) {
        listeners.remove(listener)
    }

    /**
     * Every call sends a new request and nothing cancels an earlier one, so overlapping reloads
     * each replace packs in the order their answers arrive.
     */
    fun reload() {
        object : ApiRequest<List<StickerStockItem>>("store.getProducts") {
            init {
                param("type", "stickers")
                param("extended", 1)
            }

            override fun parseResponse(json: JSONObject): List<StickerStockItem> {
                val items = json.getJSONObject("response").getJSONArray("items")
                // Items are parsed in response order; an empty items array gives an empty list,
                // which replaces the packs like any other.
                return (0 until items.length()).map { StickerStockItem.parse(items.getJSONObject(it)) }
            }
        }.toUiObservable().subscribe({
            packs = it
            // Runs a copy of the list, so a listener that adds or removes listeners while running
            // doesn't disturb the loop.
            ArrayList(listeners).forEach(Runnable::run)
        }, StickersClosure3(this))
    }

    companion object {
        /**
         * getInstance and get both return this same object.
         */
        private val instance = Stickers()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun get() = instance
    }
}
