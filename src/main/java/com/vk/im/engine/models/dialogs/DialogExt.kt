/*
 * Wraps one dialog with the profiles shown alongside it and a staleness flag, and carries all
 * three between screens as a stream parcelable. Each constructor sets the flag its own way. An id
 * alone gives an empty dialog marked expired, a loaded dialog counts as fresh, and a cache entity
 * brings its own invalid flag. Later, update takes in newer cache states. serializeTo and CREATOR
 * must keep the same field order.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.users.User

/**
 * One dialog as a screen holds it: the dialog (an empty one of its id until it is loaded), whether that is stale,
 * and the profiles shown with it. Passed between screens as a Parcelable.
 */
class DialogExt(dialog: Dialog, var profilesInfo: ProfilesInfo, expired: Boolean) : Serializer.StreamParcelableAdapter() {

    var dialog: Dialog = dialog
        private set

    /** True when the dialog is not loaded or is stale: it must be loaded (again). */
    var isExpired: Boolean = expired
        private set

    val id: Int get() = dialog.id

    /**
     * JvmOverloads also gives Java callers an id-only form; both forms start with an empty dialog
     * that still has to be loaded.
     */
    @JvmOverloads
    constructor(id: Int, profilesInfo: ProfilesInfo = ProfilesInfo()) : this(Dialog(id), profilesInfo, true)

    constructor(dialog: Dialog, profilesInfo: ProfilesInfo) : this(dialog, profilesInfo, false)

    /**
     * When the entity has no cached value, this falls back to an empty dialog of the entity's id
     * and uses the entity's invalid flag as the staleness.
     */
    constructor(entity: EntityWithId<Dialog>, profilesInfo: ProfilesInfo) : this(entity.cached ?: Dialog(entity.id), profilesInfo, entity.isInvalid)

    /** Takes a newer state of the dialog: its value when there is one, and its staleness. */
    fun update(entity: EntityValue<Dialog>) {
        // With no cached value the last known dialog stays in place and only the flag changes.
        entity.cached?.let { dialog = it }
        isExpired = entity.isInvalid
    }

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(dialog)
        s.writeBoolean(isExpired)
        // Only the cached users go into the stream, so CREATOR rebuilds the profiles from those
        // users alone.
        val users = profilesInfo.users.cached
        s.writeInt(users.size())
        for (i in 0 until users.size()) s.writeStreamParcelable(users.valueAt(i))
    }

    override fun toString(): String = "DialogExt(dialog=$dialog, isExpired=$isExpired)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogExt>() {
            override fun create(s: Serializer): DialogExt {
                val dialog = s.readStreamParcelable<Dialog>(Dialog::class.java.classLoader)!!
                val expired = s.readBoolean()
                val users = EntityIntMap<User>()
                // Reads as many users as the written count says; a user that reads back as null is
                // skipped rather than put in the map.
                repeat(s.readInt()) { s.readStreamParcelable<User>(User::class.java.classLoader)?.let { users.put(it.id, it) } }
                return DialogExt(dialog, ProfilesInfo(users), expired)
            }

            override fun newArray(size: Int) = arrayOfNulls<DialogExt>(size)
        }
    }
}
