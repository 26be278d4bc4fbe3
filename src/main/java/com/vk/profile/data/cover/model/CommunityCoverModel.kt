/*
 * Holds a live cover's image list and decides whether it plays: playing needs start to have been
 * called and every validator slot set so far to be true. release stops it without clearing the
 * slots.
 */
package com.vk.profile.data.cover.model

import android.util.SparseBooleanArray
import com.vk.profile.presenter.CommunityPresenter

/**
 * A community's live cover: its images, shown in turn while it plays. It plays once started, while every validator
 * slot is valid (the screen shown, resumed, the header a cover, no story over it...); a slot never set counts as valid.
 */
class CommunityCoverModel private constructor(val images: List<String>) {

    /** The conditions under which the cover plays, by slot. */
    class Validators {
        private val slots = SparseBooleanArray()

        fun set(slot: Int, valid: Boolean) = slots.put(slot, valid)

        fun setValid(slot: Int, valid: Boolean) = set(slot, valid)

        /**
         * Only slots set so far are checked: with none set it is true; after set(0, true) and
         * set(2, false) it is false until slot 2 is set true again.
         */
        fun allValid() = (0 until slots.size()).all { slots.valueAt(it) }
    }

    val validators = Validators()
    private var started = false
    var params: Any? = null
        private set
    /** The player that plays the cover with the list's other videos; the cover has none of its own. */
    val autoPlayAdapter: Any? = null

    val playing: Boolean
        get() = started && validators.allValid()

    fun isEmpty() = images.isEmpty()

    /**
     * Compares the image lists by content and order, not by identity.
     */
    fun differsFrom(other: CommunityCoverModel) = images != other.images

    fun update(params: Any?) {
        this.params = params
    }

    fun start() {
        started = true
    }

    fun release() {
        started = false
    }

    companion object {
        /**
         * An empty list yields null, so every model has at least one image.
         */
        fun create(presenter: CommunityPresenter, images: List<String>): CommunityCoverModel? =
                if (images.isEmpty()) null else CommunityCoverModel(images)
    }
}
