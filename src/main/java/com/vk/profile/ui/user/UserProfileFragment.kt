/*
 * Builds a user profile header of name, friend button and recommendations line, and redraws it
 * from the loaded profile in updateViews. The button sends a friend request through the presenter;
 * the answer updates the profile's friend status and recommendations, then refresh redraws. The
 * views are created in createHeader, so updateViews may only run after createView.
 */
package com.vk.profile.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ThrowableExt
import com.vk.core.util.Screen
import com.vk.extensions.VKRxExt
import com.vk.profile.presenter.ProfileStoriesView
import com.vk.profile.presenter.UserPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.utils.isOwnProfile

/**
 * A user's profile: their name, a button to befriend them (or accept their request), none on one's own; once added,
 * the users recommended in return, until dismissed with a tap.
 */
class UserProfileFragment : BaseProfileFragment<ExtendedUserProfile, UserPresenter>() {

    private lateinit var name: TextView
    private lateinit var action: Button
    private lateinit var recommendations: TextView

    override fun createPresenter() = UserPresenter(this)

    override fun createHeader(inflater: LayoutInflater, container: ViewGroup): View {
        val header = LinearLayout(inflater.context)
        header.orientation = LinearLayout.VERTICAL
        header.setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
        name = TextView(inflater.context)
        name.textSize = 20f
        action = Button(inflater.context)
        action.setOnClickListener { addFriend() }
        recommendations = TextView(inflater.context)
        recommendations.setOnClickListener { presenter.clearRecommendations() }
        header.addView(name)
        header.addView(action)
        header.addView(recommendations)
        return header
    }

    override fun getStoriesView(): ProfileStoriesView = UserStoryView(this)

    override fun updateViews() {
        val user = profile.profile
        setTitle(user.firstName + " " + user.lastName)
        name.text = user.firstName + " " + user.lastName
        action.visibility = if (profile.isOwnProfile) View.GONE else View.VISIBLE
        // Statuses 1, 2 and 3 pick their own labels; every other value shows the add label.
        action.setText(when (profile.friendStatus) {
            1 -> R.string.friends_request_sent
            2 -> R.string.friends_accept
            3 -> R.string.friends_already
            else -> R.string.friends_add
        })
        // Enabled only for statuses 0 and 2, so a status such as 4 shows the add label but cannot
        // be tapped.
        action.isEnabled = profile.friendStatus == 0 || profile.friendStatus == 2
        val recommended = profile.recommendations
        recommendations.visibility = if (recommended.isNullOrEmpty()) View.GONE else View.VISIBLE
        // With no recommendations the line is hidden, so the text made from the null argument is
        // never seen.
        recommendations.text = getString(R.string.profile_recommendations, recommended?.joinToString { it.firstName + " " + it.lastName })
    }

    private fun addFriend() {
        VKRxExt.addTo(presenter.addFriendWithRecommendations(null).toUiObservable().subscribe({
            // An answer status of 2 sets the friend status to 3, any other to 1; either way the
            // button is then disabled.
            profile.friendStatus = if (it.status == 2) 3 else 1
            profile.recommendations = it.recommendations
            refresh()
        }, ThrowableExt::showToastError), this)
    }
}
