/*
 * Presents a community profile screen. It loads the full community, using the last known location
 * when there is one, then prepares the main section strategy. After each load it keeps a cover
 * model and a location controller in step with the new profile. Cover playback is gated by flags
 * in the cover model's validators, which fragment visibility and pause/resume toggle. Membership,
 * leaving, messaging and navigation to addresses or members start from the view; each request
 * shows progress on the view's activity and, on success, refreshes the view or updates the cached
 * profile.
 */
package com.vk.profile.presenter

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import com.vk.api.i.GroupsAllowMessages
import com.vk.api.i.GroupsDenyMessages
import com.vk.core.concurrent.VkExecutors
import com.vk.core.extensions.wrapProgress
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.profile.Address
import com.vk.music.PlayerRefer
import com.vk.navigation.Navigator
import com.vk.newsfeed.contracts.ProfileContract.ProfileView
import com.vk.profile.analytics.ProfileTracker
import com.vk.profile.data.strategies.CommunityMainSectionStrategy
import com.vk.profile.data.strategies.MainSectionStrategy
import com.vk.profile.data.cover.model.CommunityCoverModel
import com.vk.profile.presenter.controllers.CommunityLocationController
import com.vk.profile.ui.community.CommunityFragment
import com.vk.profile.ui.community.CommunityParallax
import com.vk.profile.ui.community.adresses.CommunityAddressesFragment
import com.vk.profile.ui.cover.CoverDialog
import com.vk.profile.utils.AddressesUtils
import com.vk.profile.utils.ProfileUtils
import com.dalsaza.lite.R
import com.dalsaza.lite.VKAlertDialog.AlertDialogBuilder
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.execute.GetFullCommunity
import com.dalsaza.lite.api.groups.GroupsLeave
import com.dalsaza.lite.data.Groups
import com.dalsaza.lite.fragments.GroupMembersFragment
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class CommunityPresenter(view: ProfileView<ExtendedCommunityProfile>) : BaseProfilePresenter<ExtendedCommunityProfile>(view) {
    override val playerRefer: PlayerRefer = PlayerRefer.GROUP_MUSIC
    override val musicAllowed = false
    val mainSectionStrategy: CommunityMainSectionStrategy
    /**
     * Only updateCover replaces or clears this; null means the last loaded profile had no usable
     * cover images.
     */
    var coverModel: CommunityCoverModel? = null
        private set
    private val locationController: CommunityLocationController

    val parallax: CommunityParallax?
        get() = (view as? CommunityFragment)?.parallax

    val profileId: Int?
        get() = profile?.user?.uid

    fun hasCover(): Boolean = coverModel != null

    /**
     * Sent with leave and join requests. For example, a cover plus a CoverDialog among
     * openedDialogs gives "opened_live_cover", while no cover gives "without_cover" whatever
     * dialogs are open.
     */
    val coverSource: String
        get() = if (!hasCover()) "without_cover" else if (hasCoverDialog) "opened_live_cover" else "live_cover"

    override val mainStrategy: MainSectionStrategy
        get() = mainSectionStrategy

    val hasCoverDialog: Boolean
        get() = openedDialogs.firstOrNull { it is CoverDialog } !== null

    /**
     * After the base cleanup this releases the location controller, then the player of the first
     * open CoverDialog, then the cover model; the dialog itself is not dismissed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationController.destroy()
        (openedDialogs.firstOrNull { it is CoverDialog } as CoverDialog?)?.releasePlayer()
        coverModel?.release()
    }

    override fun onFragmentHidden(fr: FragmentImpl) {
        super.onFragmentHidden(fr)
        // Clears validator slot 5 while the fragment is hidden; onFragmentShown sets the same slot
        // back to true.
        coverModel?.validators?.set(5, false)
    }

    override fun onFragmentShown(fr: FragmentImpl) {
        super.onFragmentShown(fr)
        coverModel?.validators?.set(5, true)
    }

    override fun resumeCover() {
        // Slot 7 is toggled only by resumeCover and pauseCover, separately from the visibility
        // slot 5.
        coverModel?.validators?.set(7, true)
    }

    override fun pauseCover() {
        coverModel?.validators?.set(7, false)
    }

    /**
     * The location lookup runs first and arrives as an optional, so a missing location still
     * continues the chain with null; view.activity must be non-null here or the !! throws.
     */
    override fun loadProfile(): Observable<ExtendedCommunityProfile> =
            AddressesUtils.getLastKnownLocationOptional(view.activity!!).flatMap { location -> loadFullCommunity(location.value) }

    private fun loadFullCommunity(location: Location?): Observable<ExtendedCommunityProfile> =
            GetFullCommunity(uid, referrer).withLocation(location).toObservable()
                    .map { it.profile as ExtendedCommunityProfile }
                    .doOnNext(Consumer<ExtendedCommunityProfile> {
                        // Per-profile side effects run before the main section loads: the
                        // controller is reset, then given the location used for this request, then
                        // the cover is rebuilt from the new profile.
                        locationController.reset()
                        locationController.onProfileLoaded(location, it)
                        updateCover(it)
                        // Трекаем открытие профиля
                        ProfileTracker.trackOpen(-uid, referrer)
                    })
                    .flatMap { loadMainSection(it) }
                    .subscribeOn(VkExecutors.ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * The returned observable comes from the strategy, which decides whether more data must be
     * fetched before the profile is emitted.
     */
    private fun loadMainSection(profile: ExtendedCommunityProfile): Observable<ExtendedCommunityProfile> {
        // Подготовка основной секции и её загрузка при необходимости
        mainSectionStrategy.prepare(profile)
        return mainSectionStrategy.loadDataIfNeed(profile)
    }

    fun getLocationController(): CommunityLocationController = locationController

    /**
     * Access type 0 or member status 4 leaves at once; any other case, including a null profile,
     * asks for confirmation first.
     */
    fun confirmLeave() {
        if (profile?.accessType == 0 || profile?.memberStatus == 4) {
            leaveCommunity()
        } else {
            AlertDialogBuilder(view.activity)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.leave_public_confirm_message)
                    .setPositiveButton(R.string.leave) { _, _ -> leaveCommunity() }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }
    }

    @SuppressLint("CheckResult")
    private fun leaveCommunity() {
        GroupsLeave(-uid, coverSource).toUiObservable().wrapProgress(view.activity).subscribe({
            // Status 5 triggers a full Groups reload before the status is reset to 0 and mirrored
            // into Groups by uid; profile!! throws if the profile is null by then.
            if (profile?.memberStatus == 5) Groups.reload()
            profile?.memberStatus = 0
            Groups.setMemberStatus(uid, profile!!.memberStatus)
        }) { ProfileUtils.showError(it, view.activity) }
    }

    fun openAddresses(mainAddress: Address, showBackButton: Boolean) {
        CommunityAddressesFragment.Builder(-uid, profile!!.bigPhoto, mainAddress).setShowBackButton(showBackButton).open(view.activity)
    }

    private fun updateCover(profile: ExtendedCommunityProfile) {
        val coverModel: CommunityCoverModel? = coverModel
        // A candidate model is built only from a non-empty image list; a model that create returns
        // empty is released and treated as no cover.
        val coverInfo: CommunityCoverModel? = profile.coverImages.takeIf { it !== null && it.isNotEmpty() }?.let {
            val newCoverModel: CommunityCoverModel? = CommunityCoverModel.create(this, it)
            if (newCoverModel == null || newCoverModel.isEmpty()) {
                newCoverModel?.release()
                null
            } else newCoverModel
        }

        // Without a usable cover, the current model is released and cleared and the first open
        // CoverDialog is closed.
        if (coverInfo == null) {
            coverModel?.release()
            this.coverModel = null

            openedDialogs.firstOrNull { it is CoverDialog }?.dismiss()
            return
        }

        // When differsFrom reports no difference the current model is kept, so a reload does not
        // swap an unchanged cover; either way the kept model gets the new coverParams and is
        // started.
        if (coverModel === null) {
            this.coverModel = coverInfo
        } else if (coverModel.differsFrom(coverInfo)) {
            coverModel?.release()
            this.coverModel = coverInfo
        }
        this.coverModel?.update(profile.coverParams)
        this.coverModel?.start()
    }

    @SuppressLint("CheckResult")
    fun setMembership(isMember: Boolean) {
        val coverSource = coverSource
        // Both branches call createJoinRequest with the negated uid and the same source; only the
        // boolean flag differs.
        val request = if (isMember) {
            Groups.createJoinRequest(-uid, false, coverSource).toUiObservable()
        } else {
            Groups.createJoinRequest(-uid, true, coverSource).toUiObservable()
        }

        request.wrapProgress(view.activity)
                .subscribe({
                    // On success the cached status becomes 1 or 2 and the view redraws without
                    // reloading the profile.
                    profile?.memberStatus = if (isMember) 1 else 2
                    view.refresh()
                }, { ProfileUtils.showError(it, view.activity) })
    }

    fun openMembersList(fromFriends: Boolean = false) {
        val activity = view.activity
        // The group id is the negated uid and the type comes from the profile; both activity and
        // profile must be non-null here or the !! throws.
        val args = Bundle().also {
            it.putInt("gid", -uid)
            it.putCharSequence("title", activity!!.resources.getString(R.string.subscribers))
            it.putInt("type", profile!!.groupType)
            it.putBoolean("_can_go_back", true)
            it.putBoolean("start_from_friends", fromFriends)
        }

        Navigator(GroupMembersFragment::class.java, args).open(activity)
    }

    fun setMessagesAllowed(isAllowed: Boolean) {
        val request = if (isAllowed) {
            GroupsDenyMessages(-profileId!!).toObservable()
        } else {
            GroupsAllowMessages(-profileId!!).toObservable()
        }
        // Success only refreshes the view; errors are printed and not shown to the user.
        request.wrapProgress(view.activity)
                .subscribe({ view.refresh() }, { it.printStackTrace() })
    }

    init {
        mainSectionStrategy = CommunityMainSectionStrategy()

        // Первый провайдер отдаёт активити, второй — текущий профиль
        locationController = CommunityLocationController({ view.activity }) { profile }
    }
}
