/*
 * Holds the profile screen's state: the uid or screen name to load, the loaded profile and the
 * dialogs opened over the screen. start subscribes to the subclass's loadProfile and hands each
 * result to the view; onDestroy cancels that load and dismisses the dialogs. The cover and
 * fragment hooks do nothing here, for subclasses to fill.
 */
package com.vk.profile.presenter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalsaza.lite.PostPhotoActivity
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ThrowableExt
import com.vk.core.fragments.FragmentImpl
import com.vk.music.PlayerRefer
import com.vk.newsfeed.contracts.ProfileContract.ProfileView
import com.vk.newsfeed.presenters.EntriesListPresenter
import com.vk.profile.data.strategies.MainSectionStrategy
import com.vk.profile.ui.cover.CoverDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** Loads a profile (of [uid], or [screenName]) for its screen and keeps it, with the dialogs open over the screen. */
abstract class BaseProfilePresenter<T : ExtendedUserProfile>(val view: ProfileView<T>) : EntriesListPresenter() {
    var uid = 0
    var screenName: String? = null
    var referrer: String? = null
    var trackCode: String? = null
    /**
     * Null until the first load succeeds; openPhoto does nothing while it is null.
     */
    var profile: T? = null
        protected set
    /**
     * Dialogs added here are dismissed in onDestroy; isCoverOpened searches this list for a
     * CoverDialog.
     */
    val openedDialogs = ArrayList<Dialog>()

    abstract val playerRefer: PlayerRefer
    abstract val musicAllowed: Boolean
    abstract val mainStrategy: MainSectionStrategy

    private var loading: Disposable? = null

    abstract fun loadProfile(): Observable<T>

    /** Loads the profile; once it has come, the screen shows it (on the main thread: the requests answer on io threads). */
    fun start() {
        // Cancels a load still running, so calling start again lets only the newest result reach
        // the view.
        loading?.dispose()
        // A failed load shows an error toast and leaves the profile as it was.
        loading = loadProfile().observeOn(AndroidSchedulers.mainThread()).subscribe({
            profile = it
            view.onProfileLoaded(it)
        }, ThrowableExt::showToastError)
    }

    fun getProfileView() = view

    open fun onFragmentHidden(fr: FragmentImpl) {}

    open fun onFragmentShown(fr: FragmentImpl) {}

    /** The profile's cover plays again (the screen resumed), or pauses. */
    open fun resumeCover() {}

    open fun pauseCover() {}

    /** The header is laid out over a cover: the cover starts. */
    fun onHeaderViewReady() = resumeCover()

    fun isCoverOpened() = openedDialogs.any { it is CoverDialog }

    /** The profile is blocked: its list loads no more. */
    fun onBlocked() {
        // When paginationHelper is null this does nothing.
        paginationHelper?.setLoadingEnabled(false)
    }

    /** Opens the profile's photo full screen. */
    fun openPhoto(context: Context) {
        val photo = profile?.photo ?: return
        // The photo string is parsed as a URI and offered to any app that views images.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(photo), "image/*"))
    }

    /** The avatar tapped to change it: a photo is picked for it ([hasPhoto]: one replaces the current). */
    fun onAvatarClick(hasPhoto: Boolean) {
        // Returns quietly when the view has no activity.
        val activity = view.activity ?: return
        // Opens the photo picker for the uid this presenter holds.
        activity.startActivity(Intent(activity, PostPhotoActivity::class.java).putExtra("option", 1).putExtra("owner_id", uid))
    }

    /**
     * A non-null photo counts as having a photo.
     */
    fun changeAvatar(photo: String?) = onAvatarClick(photo != null)

    open fun onDestroy() {
        loading?.dispose()
        // Dialogs are dismissed but left in the list.
        openedDialogs.forEach { it.dismiss() }
    }
}
