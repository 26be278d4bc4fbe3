package com.dalsaza.lite.data

import android.util.SparseIntArray

/** The communities the current user manages, by community id (positive), with the user's admin level in each. */
object Groups {
    private val adminLevels = SparseIntArray()

    /** Stores the admin level a loaded community reports for the current user (0: not an admin). */
    @JvmStatic
    fun setAdminLevel(gid: Int, level: Int) {
        synchronized(adminLevels) { adminLevels.put(gid, level) }
    }

    /** The user's admin level in community [gid]; 0 for a community the user does not manage. */
    @JvmStatic
    fun getAdminLevel(gid: Int): Int = synchronized(adminLevels) { adminLevels.get(gid, 0) }
}
