package com.vk.dto.newsfeed.entries

import com.dalsaza.lite.NewsComment
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.WithAttachments

/**
 * A wall post: its owner, id, date (unix seconds), text, attachments, the post it reposts and the caption over
 * it; its likes, comments and reposts, the comments shown under it in the feed, and its view tracking.
 */
class Post @JvmOverloads constructor(
    private val owner: Owner?,
    val postId: Int,
    private val date: Int,
    val text: String?,
    private val copy: Post? = null,
    private val caption: Caption? = null,
    private val attachments: List<Attachment> = emptyList()
) : NewsEntry(), Ownable, WithAttachments {

    /** The line above a post that tells why it is shown, naming the owner it comes from. */
    class Caption(private val ownerId: Int, val text: String?) {
        fun getOwnerId(): Int = ownerId
    }

    /** The comments of a post shown under it in the feed. */
    class InlineComments(@JvmField val comments: List<NewsComment>)

    /** Whether the post was seen (its view is tracked once), where, and the track code it reports. */
    class TrackData(private val trackCode: String? = null) {
        private var viewed = false
        private var viewSource: String? = null

        fun isViewed() = viewed

        fun setViewed(viewed: Boolean) {
            this.viewed = viewed
        }

        fun getTrackCode() = trackCode

        fun getViewSource() = viewSource

        fun setViewSource(source: String?) {
            viewSource = source
        }
    }

    @JvmField val ownerId = owner?.getId() ?: 0
    @JvmField var likes = 0
    @JvmField var comments = 0
    @JvmField var reposts = 0
    @JvmField var activity: InlineComments? = null
    private val trackData = TrackData()

    override val key: String
        get() = "wall${ownerId}_$postId"

    fun getOwnerId() = ownerId

    fun getId() = postId

    /** The id of the comment this is, when a comment comes back edited as a post. */
    fun getCommentId() = postId

    fun getType() = "post"

    /** The reposted post, if this one is a repost. */
    fun getRepost() = copy

    fun getTrackData() = trackData

    override fun getOwner(): Owner? = owner

    fun getCaption(): Caption? = caption

    /** The post's date, its sort key. */
    fun getDate(): Int = date

    fun isCopy() = copy != null

    override fun getAttachments(): List<Attachment> = attachments

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(owner != null)
        if (owner != null) {
            s.writeInt(owner.getId())
            s.writeString(owner.name)
            s.writeString(owner.photo)
        }
        s.writeInt(postId)
        s.writeInt(date)
        s.writeString(text)
        s.writeStreamParcelable(copy)
        s.writeBoolean(caption != null)
        if (caption != null) {
            s.writeInt(caption.getOwnerId())
            s.writeString(caption.text)
        }
        s.writeInt(attachments.size)
        attachments.forEach { s.writeStreamParcelable(it) }
        s.writeInt(likes)
        s.writeInt(comments)
        s.writeInt(reposts)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Post>() {
            override fun create(s: Serializer): Post {
                val owner = if (s.readBoolean()) Owner(s.readInt(), s.readString(), s.readString()) else null
                val postId = s.readInt()
                val date = s.readInt()
                val text = s.readString()
                val copy = s.readStreamParcelable<Post>(Post::class.java.classLoader)
                val caption = if (s.readBoolean()) Caption(s.readInt(), s.readString()) else null
                val attachments = List(s.readInt()) { s.readStreamParcelable<Attachment>(Post::class.java.classLoader) }
                return Post(owner, postId, date, text, copy, caption, attachments).apply {
                    likes = s.readInt()
                    comments = s.readInt()
                    reposts = s.readInt()
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<Post>(size)
        }
    }
}
