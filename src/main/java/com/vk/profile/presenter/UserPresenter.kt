/*
 * Presents a user profile: loadProfile fetches the full user with referral and tracking parameters
 * and hands each result to the user main section strategy before it is emitted. Event tracking is
 * requested only until the first profile arrives.
 */
package com.vk.profile.presenter

import com.vk.api.friends.FriendsAddWithRecommendations
import com.vk.common.subscribe.SubscribeHelper
import com.vk.music.PlayerRefer
import com.vk.newsfeed.contracts.ProfileContract.ProfileView
import com.vk.profile.data.strategies.MainSectionStrategy
import com.vk.profile.data.strategies.UserMainSectionStrategy
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.api.execute.GetFullUserProfile
import io.reactivex.Observable

open class UserPresenter(view: ProfileView<ExtendedUserProfile>) : BaseProfilePresenter<ExtendedUserProfile>(view) {
    /**
     * Sent as track_events; it becomes false once the first profile is mapped, so later reloads by
     * this presenter send false.
     */
    private var trackEvents = true
    override val playerRefer: PlayerRefer = PlayerRefer.USER_MUSIC
    override val musicAllowed = true

    override val mainStrategy: MainSectionStrategy
        get() = mainSectionStrategy
    val mainSectionStrategy: UserMainSectionStrategy

    /**
     * Drops recommendations from the cached profile and redraws; no request is sent.
     */
    open fun clearRecommendations() {
        profile?.recommendations = null
        view.refresh()
    }

    override fun loadProfile(): Observable<ExtendedUserProfile> =
            GetFullUserProfile(uid, screenName, referrer)
                    .param("ref", "profile")
                    .param("track_code", trackCode)
                    .booleanParam("track_events", trackEvents)
                    .toObservable()
                    .map { it.profile.also { trackEvents = false } }
                    .doOnNext { mainSectionStrategy.prepare(it) }

    fun addFriendWithRecommendations(message: String?): FriendsAddWithRecommendations =
            SubscribeHelper.addFriend(uid, message)
                    .setRef("profile").setTrackCode(trackCode)
                    .setWithRecommendations(profile?.isSubscribed == false || profile?.isSubscribed == null)

    init {
        mainSectionStrategy = UserMainSectionStrategy()
    }
}
