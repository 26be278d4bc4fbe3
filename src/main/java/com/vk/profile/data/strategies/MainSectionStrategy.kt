/*
 * Picks the first section under a profile's header from its blacklist flag and hands the profile
 * on unchanged; both subclasses keep this behaviour as is.
 */
package com.vk.profile.data.strategies

import com.dalsaza.lite.api.ExtendedUserProfile
import io.reactivex.Observable

/**
 * Chooses the section a profile shows first under its header (its photos while it has no wall, else its wall) and
 * loads what that section needs beyond the profile: here nothing, so the profile comes as it is.
 */
abstract class MainSectionStrategy {
    /**
     * Stays wall until prepare runs.
     */
    var section = "wall"
        private set

    open fun prepare(profile: ExtendedUserProfile) {
        section = if (profile.isBlacklisted()) "photos" else "wall"
    }

    /**
     * Emits the same profile once and completes, with no loading.
     */
    fun <T : ExtendedUserProfile> loadDataIfNeed(profile: T): Observable<T> = Observable.just(profile)
}

class UserMainSectionStrategy : MainSectionStrategy()

class CommunityMainSectionStrategy : MainSectionStrategy()
