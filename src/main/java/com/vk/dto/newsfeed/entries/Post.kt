package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.Owner

/** A wall post: its owner, id, date (unix seconds), text, the post it reposts and the caption over it. */
class Post(
    private val owner: Owner?,
    val postId: Int,
    private val date: Int,
    val text: String?,
    private val copy: Post? = null,
    private val caption: Caption? = null
) : NewsEntry(), Ownable {

    /** The line above a post that tells why it is shown, naming the owner it comes from. */
    class Caption(private val ownerId: Int, val text: String?) {
        fun e(): Int = ownerId
    }

    override fun b(): Owner? = owner

    /** The reposted post, if this one is a repost. */
    fun I(): Post? = copy

    fun E(): Caption? = caption

    /** The post's date, its sort key. */
    fun z(): Int = date

    fun isCopy() = copy != null

    override fun serializeTo(s: Serializer) {
        s.writeInt(owner?.c() ?: 0)
        s.writeInt(postId)
        s.writeInt(date)
        s.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Post>() {
            override fun create(s: Serializer) = Post(Owner(s.readInt()), s.readInt(), s.readInt(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<Post>(size)
        }
    }
}
