/*
 * Builds a community header as a vertical column of cover, photo, name, two labels and a button
 * row. updateButtons rebuilds the buttons from the membership fields and tags each with an action;
 * setButtonsClick must follow it, since new buttons have no listener. create picks the Cover
 * subclass, whose cover is a pager, when the presenter has a cover.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.core.util.Screen
import com.vk.core.utils.VerifyInfoHelper
import com.vk.imageloader.view.VKImageView
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.community.CommunityBorderedImageView
import com.vk.profile.ui.cover.CoverViewPager

/**
 * A community's header: its cover (with a live cover, [Cover]), photo, name, labels and the buttons of the user's
 * membership (join, or the options of a member); each button's tag names its action for the click listener.
 */
open class CommunityHeaderView(context: Context) : BaseHeaderView(context) {

    /** A name that ends in an ellipsis when it does not fit, with an optional suffix. */
    class NameView(context: Context) : TextView(context) {
        /**
         * Limits the name to two lines cut at the end; the suffix is joined to the text with
         * TextUtils.concat, which keeps spans.
         */
        fun setEllipsizedText(text: CharSequence, suffix: CharSequence?, animate: Boolean) {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setText(if (suffix == null) text else TextUtils.concat(text, suffix))
        }
    }

    /** The header of a community with a live cover: the cover's pages above it. */
    class Cover(context: Context) : CommunityHeaderView(context) {
        override fun createGroupCover(): View = CoverViewPager(context)
    }

    /**
     * Lazy, but first read in init, so createGroupCover runs during construction: an override must
     * not use fields of its own subclass, which are not yet set.
     */
    private val cover: View by lazy { createGroupCover() }
    private val photo = CommunityBorderedImageView(context)
    val profileName = NameView(context)
    var label: TextView? = TextView(context)
    var secondaryLabel: TextView? = TextView(context)
    val verifyIconsTheme = VerifyInfoHelper.ColorTheme.white
    private val buttons = LinearLayout(context)
    private var onAttach: ((BaseHeaderView) -> Unit)? = null
    private var profile: ExtendedCommunityProfile? = null

    init {
        orientation = VERTICAL
        val pad = Screen.dp(16)
        setPadding(pad, pad, pad, pad)
        // Full width and 120dp tall; the photo below it is an 80dp square.
        addView(cover, LayoutParams(-1, Screen.dp(120)))
        addView(photo, LayoutParams(Screen.dp(80), Screen.dp(80)))
        profileName.textSize = 20f
        addView(profileName)
        addView(label)
        addView(secondaryLabel)
        addView(buttons)
    }

    protected open fun createGroupCover(): View = View(context)

    override fun getProfilePhoto(): VKImageView = photo

    fun getGroupCover(): View = cover

    fun setOnAttachViewListener(listener: ((BaseHeaderView) -> Unit)?) {
        onAttach = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, not only the first.
        onAttach?.invoke(this)
    }

    fun setProfile(profile: ExtendedCommunityProfile, presenter: CommunityPresenter) {
        this.profile = profile
    }

    /** Back to a plain header: no verified badge, the photo shown as active. */
    fun resetViews() {
        profileName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // Undoes the grey photo that showDeactivated sets; the buttons come back only through
        // updateButtons.
        photo.alpha = 1f
    }

    fun setVerifiedName(icon: Drawable) {
        profileName.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    /** A deactivated community: its photo greyed, no buttons. */
    fun showDeactivated() {
        photo.alpha = 0.5f
        buttons.removeAllViews()
    }

    /** The buttons of the user's membership: join (and maybe, for an event) or, once in or asked, the options. */
    fun updateButtons(profile: ExtendedUserProfile?) {
        // For a profile that is not a community this returns before clearing, leaving the current
        // buttons.
        val community = profile as? ExtendedCommunityProfile ?: return
        buttons.removeAllViews()
        // Example: memberStatus 0, accessType 1 and communityType 1 give the send-request button
        // tagged join plus the join-unsure one; memberStatus 4 gives one request-sent button
        // tagged options.
        when (community.memberStatus) {
            0, 5 -> {
                addButton(if (community.accessType == 0) R.string.community_join else R.string.community_send_request, "join")
                if (community.communityType == 1) addButton(R.string.community_join_unsure, "join_unsure")
            }
            4 -> addButton(R.string.community_request_sent, "options")
            else -> addButton(if (community.communityType == 2) R.string.community_following else R.string.community_member, "options")
        }
    }

    private fun addButton(text: Int, action: String) {
        val button = Button(context)
        button.setText(text)
        // BaseProfileFragment's click listener casts this tag to String and uses it as the action.
        button.tag = action
        buttons.addView(button)
    }

    fun setButtonsClick(listener: View.OnClickListener) {
        for (i in 0 until buttons.childCount) buttons.getChildAt(i).setOnClickListener(listener)
    }

    /**
     * True only when updateButtons made two buttons, as in the join-unsure case.
     */
    override fun getShortSubscriptionButton() = buttons.childCount > 1

    companion object {
        fun create(context: Context, presenter: CommunityPresenter): CommunityHeaderView =
                if (presenter.hasCover()) Cover(context) else CommunityHeaderView(context)
    }
}
