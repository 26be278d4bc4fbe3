/*
 * A tap on confirm sends the request with the bound suggestion's owner, photo and tag ids. Success
 * goes to TagConfirmationConsumer and failure to TagErrorConsumer, both constructed with this
 * holder. showConfirmation and removeFromFeed are the two outcome steps. The first shows a toast;
 * the second posts the entry on the feed's event bus and then runs the callback given to
 * setOnConfirmedCallback.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.photos.PhotosConfirmTag
import com.vk.core.util.ToastUtils
import com.vk.dto.newsfeed.entries.TagsSuggestions
import com.vk.newsfeed.controllers.NewsfeedController

/**
 * The feed row that asks the user to confirm a tag of them on a photo: "confirm" sends photos.confirmTag; once
 * confirmed the user is told, the entry leaves the feed (event 101 of the feed's bus) and the confirmed callback runs.
 */
class TagConfirmationHolder(parent: ViewGroup) : BaseNewsEntryHolder<TagsSuggestions>(R.layout.feed_item_tag_confirmation, parent) {

    private val text = itemView.findViewById<TextView>(R.id.text)
    /**
     * Set only through setOnConfirmedCallback. When it is null, removeFromFeed only posts the
     * event.
     */
    private var onConfirmed: Runnable? = null

    init {
        itemView.findViewById<View>(R.id.confirm).setOnClickListener {
            val tag = item
            PhotosConfirmTag(tag.ownerId, tag.photoId, tag.tagId).toUiObservable()
                .subscribe(TagConfirmationConsumer(this), TagErrorConsumer(this))
        }
    }

    fun setOnConfirmedCallback(callback: Runnable?) {
        onConfirmed = callback
    }

    override fun bind(item: TagsSuggestions) {
        // A null taggedBy is put into the text as an empty string.
        text.text = getString(R.string.tag_confirmation_text, item.taggedBy ?: "")
    }

    fun showConfirmation(context: Context) {
        ToastUtils.show(context.getString(R.string.tag_confirmed))
    }

    fun removeFromFeed() {
        // The event is posted before the callback runs, so the callback always comes after the
        // feed has been told to drop the entry.
        NewsfeedController.getEventBus().post(101, item)
        onConfirmed?.run()
    }
}
