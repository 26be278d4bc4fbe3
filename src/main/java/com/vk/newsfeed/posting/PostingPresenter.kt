/*
 * Gathers the composer's section presenters, which are set one by one after construction, and
 * turns their state into a single wall post request. The owner comes from PostingInteractor, and
 * the two option flags and the postpone date are kept here by the section presenters. Text and
 * attachments are read from their sections at publish time. Close and publish both use the same
 * content check: a non-blank text or at least one attachment. The request's subscription is handed
 * to the view so it ends with the screen. On success the screen closes after the feed is notified.
 */
package com.vk.newsfeed.posting

import android.content.Intent
import android.os.Bundle
import com.dalsaza.lite.R
import com.vk.api.o.NewPostRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.mentions.MentionSelectInterfaces
import com.vk.mentions.MentionSelectInterfaces1
import com.vk.mvp.BaseContract
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.bottom.BottomPanelPostingControllerImpl
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingPresenter
import com.vk.newsfeed.presenters.NewsfeedPresenter
import java.util.Date

/**
 * The post composer's main presenter: it gathers the sections' text, attachments and settings, publishes the post
 * (wall.post) and then has the feed reload (notification 106) so that the post shows at its top, and asks before
 * leaving a post begun.
 */
class PostingPresenter(private val view: PostingFragment, private val interactor: PostingInteractor) :
    BaseContract.Presenter, PostingPresenterView, MentionSelectInterfaces {

    /**
     * Each section is null until its setter runs. Every use goes through ?., so a section that was
     * never set is skipped rather than failing.
     */
    private var header: HeaderPostingPresenter? = null
    private var text: TextPostingPresenter? = null
    private var poster: PosterPostingPresenter? = null
    private var attachments: AttachmentsPostingPresenter? = null
    private var settings: SettingsPostingPresenterContract? = null
    private var bottomPanel: BottomPanelPostingControllerImpl? = null
    private var mentions: MentionSelectInterfaces1? = null
    /**
     * Null means the post is published immediately; otherwise the date is sent as publish_date.
     */
    private var postponeDate: Date? = null

    /**
     * These flags become the friends_only and mute_notifications params of publish, each sent as 1
     * only when true.
     */
    override var isToggleChecked = false
        private set
    override var isSwitchChecked = false
        private set

    fun setHeaderPresenter(p: HeaderPostingPresenter) { header = p }
    fun setTextPresenter(p: TextPostingPresenter) { text = p }
    fun setPosterPresenter(p: PosterPostingPresenter) { poster = p }
    fun setAttachmentsPresenter(p: AttachmentsPostingPresenter) { attachments = p }
    fun setSettingsPresenter(p: SettingsPostingPresenterContract) { settings = p }
    fun setBottomPanelController(c: BottomPanelPostingControllerImpl) { bottomPanel = c }
    fun setMentionViewController(c: MentionSelectInterfaces1) { mentions = c }

    /** The wall ([KEY_OWNER_ID]: a user, or minus a community; the user's by default) and text ([KEY_TEXT]) to start from. */
    fun init(args: Bundle?) {
        // Only a present key changes the owner, so without one the interactor keeps the account's
        // own uid.
        if (args != null && args.containsKey(KEY_OWNER_ID)) interactor.ownerId = args.getInt(KEY_OWNER_ID)
        header?.showOwner(interactor.ownerId)
        // When args or the text is missing, setText receives null.
        text?.setText(args?.getString(KEY_TEXT))
        settings?.updateState()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = attachments?.onActivityResult(requestCode, resultCode, data)

    /** Nothing of the composer depends on the orientation but the tablet dialog's height, which the screen sets. */
    fun onConfigurationChanged() {}

    /**
     * A missing text presenter gives a null text, which isNullOrBlank counts as empty, so only
     * attachments can make the post count as having content.
     */
    private fun hasContent() = !text?.getText().isNullOrBlank() || attachments?.getAttachments()?.isNotEmpty() == true

    /** Leaving asks first when the post has a text or attachments. */
    fun onCloseClick() {
        // With content, the view shows its exit dialog. Without content, the activity finishes
        // without asking.
        if (hasContent()) view.showExitNewPostDialog() else view.activity?.finish()
    }

    /** Publishes the post on the wall: its text, attachments, the options on and the postpone date. */
    fun publish() {
        if (!hasContent()) {
            view.showToast(R.string.posting_empty)
            return
        }
        val request = NewPostRequest(interactor.ownerId, text?.getText())
        // Each attachment is added to the request in its toString form.
        attachments?.getAttachments()?.forEach { request.addAttachment(it.toString()) }
        if (isToggleChecked) request.param("friends_only", 1)
        if (isSwitchChecked) request.param("mute_notifications", 1)
        // Converted from milliseconds to seconds. For example, 1700000000000 ms is sent as
        // 1700000000.
        postponeDate?.let { request.param("publish_date", (it.time / 1000).toInt()) }
        // The request runs through the view's progress wrapper. On success the feed is notified to
        // reload with the new post and the screen closes. API errors are shown by the view; any
        // other error shows a generic toast.
        view.addDisposable(view.applyRxProgress(request.toUiObservable()).subscribe({ post ->
            NewsfeedController.getNotifications().notify(NewsfeedPresenter.RELOAD, 0, post)
            view.activity?.finish()
        }, { e ->
            if (e is VKApiExecutionException) view.showApiError(e) else view.showToast(R.string.error)
        }))
    }

    override fun openSettings() {
        bottomPanel?.showSettings()
    }

    override fun setPostponeDate(date: Date?) {
        postponeDate = date
        // Only a non-null date is formatted and shown. Null clears the stored date but does not
        // touch the shown text.
        date?.let { view.showDate(java.text.DateFormat.getDateTimeInstance().format(it)) }
    }

    override fun getPostponeDate() = postponeDate

    override fun setToggleChecked(checked: Boolean) {
        isToggleChecked = checked
    }

    override fun setSwitchChecked(checked: Boolean) {
        isSwitchChecked = checked
    }

    override fun setSettingsEnabled(enabled: Boolean) {
        bottomPanel?.setSettingsEnabled(enabled)
    }

    companion object {
        const val KEY_OWNER_ID = "owner_id"
        const val KEY_TEXT = "text"
    }
}
