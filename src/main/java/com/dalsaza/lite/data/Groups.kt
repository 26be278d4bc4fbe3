package com.dalsaza.lite.data

import android.util.SparseArray
import android.util.SparseIntArray
import com.dalsaza.lite.api.models.Group

/** The communities the current user manages, by community id (positive), with the user's admin level in each. */
object Groups {
    private val adminLevels = SparseIntArray()
    private val groups = SparseArray<Group>()

    /** A community the user manages, once loaded. */
    @JvmStatic
    fun put(group: Group) {
        synchronized(adminLevels) { groups.put(group.id, group) }
    }

    @JvmStatic
    fun getById(gid: Int): Group? = synchronized(adminLevels) { groups.get(gid) }

    @JvmStatic
    fun hasManagedGroups(): Boolean = synchronized(adminLevels) { (0 until adminLevels.size()).any { adminLevels.valueAt(it) > 0 } }

    /** Stores the admin level a loaded community reports for the current user (0: not an admin). */
    @JvmStatic
    fun setAdminLevel(gid: Int, level: Int) {
        synchronized(adminLevels) { adminLevels.put(gid, level) }
    }

    /** The user's admin level in community [gid]; 0 for a community the user does not manage. */
    @JvmStatic
    fun getAdminLevel(gid: Int): Int = synchronized(adminLevels) { adminLevels.get(gid, 0) }
}
