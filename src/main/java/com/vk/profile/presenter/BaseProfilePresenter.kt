package com.vk.profile.presenter

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ThrowableExt
import com.vk.music.PlayerRefer
import com.vk.newsfeed.contracts.ProfileContract.ProfileView
import com.vk.newsfeed.presenters.EntriesListPresenter
import com.vk.profile.data.strategies.MainSectionStrategy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Loads a profile (of [uid], or [screenName]) for its screen and keeps it. */
abstract class BaseProfilePresenter<T : ExtendedUserProfile>(val view: ProfileView<T>) : EntriesListPresenter() {
    var uid = 0
    var screenName: String? = null
    var referrer: String? = null
    var trackCode: String? = null
    var profile: T? = null
        protected set

    abstract val playerRefer: PlayerRefer
    abstract val musicAllowed: Boolean
    abstract val mainStrategy: MainSectionStrategy

    private var loading: Disposable? = null

    abstract fun loadProfile(): Observable<T>

    /** Loads the profile; once it has come, the screen shows it. */
    fun start() {
        loading?.dispose()
        loading = loadProfile().subscribe({
            profile = it
            view.onProfileLoaded(it)
        }, ThrowableExt::showToastError)
    }

    open fun onDestroy() {
        loading?.dispose()
    }
}
