/*
 * Binds a post's video attachment to the post_video layout and opens the video on tap. When the
 * attachment is not a VideoAttachment, bind leaves the views as they were and taps do nothing. The
 * two subclasses add nothing and show videos the same way.
 */
package com.dalsaza.lite.ui.holder.video

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.VideoAttachment
import com.vk.common.links.OpenFunctions1
import com.vk.core.util.ContextExt
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.holders.attachments.BaseAttachmentHolder

/** A video of a post: its cover, title, and a "live" mark on a live video; a tap opens the video. */
open class VideoSimpleHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_video, parent) {

    private val cover = itemView.findViewById<VKImageView>(R.id.image)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val live = itemView.findViewById<TextView>(R.id.badge)

    init {
        itemView.setOnClickListener {
            val video = attachment as? VideoAttachment ?: return@setOnClickListener
            // The tap also does nothing when the parent's context does not resolve to an activity.
            val activity = ContextExt.toActivity(parent.context) ?: return@setOnClickListener
            OpenFunctions1.openVideo(activity, video.video, ref, null, video.trackCode, null, false)
        }
    }

    override fun bindEntry(entry: NewsEntry) {
        val video = attachment as? VideoAttachment ?: return
        cover.loadUrl(video.thumbUrl)
        title.text = video.video.title
        // Upcoming streams get the upcoming label and everything else the live one; the next line
        // hides the badge unless the video is live or upcoming.
        live.setText(if (video.video.isLiveUpcoming()) R.string.video_live_upcoming else R.string.video_live)
        live.visibility = if (video.video.isLive() || video.video.isLiveUpcoming()) android.view.View.VISIBLE else android.view.View.GONE
    }
}

/** A video that would play in place (no entry of this app asks it to): shown as [VideoSimpleHolder] shows it. */
class VideoAutoPlayHolder(parent: ViewGroup) : VideoSimpleHolder(parent)

/** A video of a link snippet (no entry of this app has one): shown as [VideoSimpleHolder] shows it. */
class VideoSnippetAutoPlayHolder(parent: ViewGroup) : VideoSimpleHolder(parent)
