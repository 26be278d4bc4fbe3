/*
 * Holds how a story is published and passes it between Android components as a Parcelable. The
 * parcel carries ownerId, the my-story flag as 1 or 0 and the dialog ids, read back in that order.
 * storyOwner is not parceled, so it is null after a round trip. The two setters return this, so
 * calls can be chained.
 */
package com.vk.dto.stories.model

import android.os.Parcel
import android.os.Parcelable

/** Who a story is published for: the owner whose story is answered or shared, if any. */
class StoryOwner(val type: Type, val ownerId: Int, val fullName: String, val shortName: String, val photoUrl: String?, val isShareable: Boolean) {
    enum class Type { USER, USER_RESTRICTED, GROUP }
}

/** How a story is published: to the author's own story and/or to dialogs, and by which owner (a community is negative). */
class StoryUploadParams() : Parcelable {
    var storyOwner: StoryOwner? = null
    var ownerId = 0
    /**
     * Defaults to true, and stays true unless setSendToMyStory(false) is called.
     */
    private var toMyStory = true
    private var dialogs: List<Int> = emptyList()

    fun hasStoryOwner() = storyOwner != null

    fun isSendToMyStory() = toMyStory

    fun getDialogIds() = dialogs

    fun setSendToMyStory(send: Boolean) = apply { toMyStory = send }

    fun setDialogIds(ids: List<Int>) = apply { dialogs = ids }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ownerId)
        dest.writeInt(if (toMyStory) 1 else 0)
        dest.writeList(dialogs)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<StoryUploadParams> {
        override fun createFromParcel(source: Parcel) = StoryUploadParams().apply {
            ownerId = source.readInt()
            toMyStory = source.readInt() == 1
            dialogs = ArrayList<Int>().also { source.readList(it, Int::class.java.classLoader) }
        }

        override fun newArray(size: Int) = arrayOfNulls<StoryUploadParams>(size)
    }
}
