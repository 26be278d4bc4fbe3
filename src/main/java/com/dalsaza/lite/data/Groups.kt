/*
 * Process-wide state of the user's communities. adminLevels and groups share one lock, the
 * adminLevels lock; profiles has its own lock; and memberStatusChanges tells listeners which
 * community's status changed. Loaded profiles arrive through putProfile, which also records the
 * admin level that hasManagedGroups reads.
 */
package com.dalsaza.lite.data

import android.util.SparseArray
import android.util.SparseIntArray
import com.dalsaza.lite.api.models.Group
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ResultlessAPIRequest
import io.reactivex.subjects.PublishSubject

/**
 * The communities of the current user: the admin level in each that the user manages, and the communities loaded,
 * with the user's member status in each, by community id.
 */
object Groups {
    private val adminLevels = SparseIntArray()
    /**
     * Guarded by the adminLevels lock, not by its own.
     */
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

    private val profiles = SparseArray<ExtendedCommunityProfile>()

    /** The profile ids (negative) of the communities whose member status changed. */
    @JvmStatic
    val memberStatusChanges: PublishSubject<Int> = PublishSubject.create()

    /** Stores the admin level a loaded community reports for the current user (0: not an admin). */
    @JvmStatic
    fun setAdminLevel(gid: Int, level: Int) {
        synchronized(adminLevels) { adminLevels.put(gid, level) }
    }

    /** The user's admin level in community [gid]; 0 for a community the user does not manage. */
    @JvmStatic
    fun getAdminLevel(gid: Int): Int = synchronized(adminLevels) { adminLevels.get(gid, 0) }

    /** Keeps community [gid] as loaded, and the user's admin level in it. */
    @JvmStatic
    fun putProfile(gid: Int, profile: ExtendedCommunityProfile) {
        synchronized(profiles) { profiles.put(gid, profile) }
        // Taken after the profiles lock is released, so the two locks are never held together.
        setAdminLevel(gid, profile.adminLevel)
    }

    /** The user's member status changed in the community of profile id [uid] (negative). */
    @JvmStatic
    fun setMemberStatus(uid: Int, status: Int) {
        // Profile id -42 updates stored community 42; a community that is not loaded is skipped,
        // yet the change is still published.
        synchronized(profiles) { profiles.get(-uid)?.memberStatus = status }
        memberStatusChanges.onNext(uid)
    }

    /** Forgets the communities loaded: they load again when next shown. */
    @JvmStatic
    fun reload() {
        // Admin levels and managed groups stay, so hasManagedGroups and getAdminLevel still answer
        // after a reload.
        synchronized(profiles) { profiles.clear() }
    }

    /** Joins community [gid], or, [notSure], says the user may come (an event). */
    @JvmStatic
    fun createJoinRequest(gid: Int, notSure: Boolean, source: String?) = object : ResultlessAPIRequest("groups.join") {
        init {
            param("group_id", gid)
            booleanParam("not_sure", notSure)
            param("source", source)
        }
    }
}
