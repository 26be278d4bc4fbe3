/*
 * A process-wide profile store keyed by uid, guarded by the SparseArray's own lock.
 */
package com.dalsaza.lite.cache

import android.util.SparseArray
import com.dalsaza.lite.UserProfile

/** The profiles (users and communities) that the app has loaded, by id. */
object Cache {
    private val profiles = SparseArray<UserProfile>()

    /** Keeps [list]; with [replace], over those kept under the same ids. */
    @JvmStatic
    fun putProfiles(list: List<UserProfile>, replace: Boolean) = synchronized(profiles) {
        // Without replace, a uid that is already kept keeps its old profile and the new one is
        // dropped.
        list.forEach { if (replace || profiles.get(it.uid) == null) profiles.put(it.uid, it) }
    }
}
