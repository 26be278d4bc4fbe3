/*
 * Caches one decoded bitmap per sticker id from purchased packs, downloading on a single
 * background thread. preload registers a packs listener and starts the first load. getStickers
 * returns a snapshot in the order the stickers were first loaded.
 */
package com.vk.attachpicker.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.vk.dto.stickers.StickerItem
import com.vk.stickers.Stickers
import java.net.URL
import java.util.concurrent.Executors

/** The pictures of the user's own stickers, for the editor's sticker panel: fetched whenever the packs change. */
object PickerStickers {
    private val loader = Executors.newSingleThreadExecutor()
    private val loaded = LinkedHashMap<Int, Pair<StickerItem, Bitmap>>()
    private var listening = false

    @JvmStatic
    fun preload() {
        // Later calls return here, so the listener is added only once.
        if (listening) return
        listening = true
        Stickers.getInstance().addListener(Runnable { load() })
        load()
    }

    private fun load() {
        // The pack list is read on the calling thread; only the downloads run on loader.
        val wanted = Stickers.getInstance().packs.filter { it.isPurchased }.flatMap { it.stickers }.filterNotNull()
        loader.execute {
            for (sticker in wanted) {
                // Stickers already held are skipped, so a repeat load fetches only new ones.
                // Stickers no longer in the packs stay cached.
                if (synchronized(loaded) { loaded.containsKey(sticker.id) }) continue
                val bitmap = try {
                    // A sticker with no url, a failed download or an undecodable picture is
                    // skipped, and it is tried again at the next load.
                    URL(sticker.url ?: continue).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    null
                } ?: continue
                synchronized(loaded) { loaded[sticker.id] = sticker to bitmap }
            }
        }
    }

    fun getStickers(): List<Pair<StickerItem, Bitmap>> = synchronized(loaded) { ArrayList(loaded.values) }
}
