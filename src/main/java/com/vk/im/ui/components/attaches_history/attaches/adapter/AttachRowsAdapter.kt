/*
 * Binds history attaches to a shared two-line row. Subclasses choose the two texts for each attach
 * kind, and taps go to every listener in the order added.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.adapters.DelegationAdapter

/** A history tab's attaches, a row each: a title over a second line; a tap goes to the listeners. */
abstract class AttachRowsAdapter : DelegationAdapter() {
    private val listeners = ArrayList<(Attach) -> Unit>()

    fun addListener(listener: (Attach) -> Unit) {
        listeners.add(listener)
    }

    protected abstract fun title(attach: Attach): CharSequence

    protected abstract fun subtitle(attach: Attach): CharSequence

    /**
     * All rows use one layout, and their views are looked up again at each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vkim_history_attach_row, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items must be SimpleAttachListItem; any other item type throws ClassCastException.
        val attach = (items[position] as SimpleAttachListItem).historyAttach.attach
        holder.itemView.findViewById<TextView>(R.id.vkim_title).text = title(attach)
        holder.itemView.findViewById<TextView>(R.id.vkim_subtitle).text = subtitle(attach)
        // Set again on every bind, so a click reports this row's current attach.
        holder.itemView.setOnClickListener { listeners.forEach { it(attach) } }
    }
}

/** Links: the page's title over its address. */
class LinkAttachAdapter : AttachRowsAdapter() {
    /**
     * The casts here assume the list holds only links.
     */
    override fun title(attach: Attach) = (attach as AttachLink).title

    override fun subtitle(attach: Attach) = (attach as AttachLink).url
}

/** Music: the title (marked while it plays) over the artist. */
class AudioAttachAdapter : AttachRowsAdapter() {
    /**
     * Compared with each audio's id at bind, so a row shows a change only when it is bound again.
     */
    var playingId = 0

    override fun title(attach: Attach) = (attach as AttachAudio).let { if (it.id == playingId) "▶ ${it.title}" else it.title }

    override fun subtitle(attach: Attach) = (attach as AttachAudio).artist
}

/** Videos: the title over the length. */
class VideoAttachAdapter : AttachRowsAdapter() {
    override fun title(attach: Attach) = (attach as AttachVideo).title

    /**
     * The duration is read as seconds and shown as m:ss: 125 shows 2:05, and 3725 shows 62:05
     * because hours are not split out.
     */
    override fun subtitle(attach: Attach) = (attach as AttachVideo).duration.let { "%d:%02d".format(it / 60, it % 60) }
}
