/*
 * setData replaces the two lists together. Positions run as an optional header at 0, then the
 * requests, then the suggestions, and userAt maps a row position onto both lists joined in that
 * order. Whether the header exists is decided by the header delegate from the count of unviewed
 * requests and the count of suggestions. A tap on a row's button goes back to the fragment's
 * addFriend.
 */
package com.vk.friends

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.friends.FriendsGetRequestsNotificationsResponse
import com.vk.common.widget.HeaderHolder
import com.vk.core.util.Screen
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.profile.ui.BaseProfileFragment
import com.dalsaza.lite.R
import com.dalsaza.lite.RequestUserProfile

/** The friend requests received, under their header, then the users suggested; each row's button adds the user. */
class FriendRequestsAdapter(private val fragment: FriendsRecommendationsFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val header: FriendRequestsBaseDelegate = FriendRequestsHeaderDelegate(this)
    private var requests: List<RequestUserProfile> = emptyList()
    private var suggestions: List<RequestUserProfile> = emptyList()

    /**
     * Counts only requests whose viewed flag is false; the fragment also uses this count to decide
     * whether to mark requests as seen.
     */
    fun getNewRequestsCount() = requests.count { !it.viewed }

    fun getSuggestionsCount() = suggestions.size

    fun setData(data: FriendsGetRequestsNotificationsResponse) {
        requests = data.requests
        suggestions = data.suggestions
        notifyDataSetChanged()
    }

    /**
     * The header row exists when there is at least one unviewed request or any suggestion; isEmpty
     * ignores its argument.
     */
    private fun headerCount() = if (header.isEmpty(null)) 0 else 1

    /**
     * Example: with a header, 2 requests and 3 suggestions, position 3 gives index 2 of the joined
     * list, which is the first suggestion.
     */
    private fun userAt(position: Int): RequestUserProfile = (requests + suggestions)[position - headerCount()]

    override fun getItemCount() = headerCount() + requests.size + suggestions.size

    /**
     * Type 0 is the header and 1 is a user row; onCreateViewHolder branches on the same values.
     */
    override fun getItemViewType(position: Int) = if (position < headerCount()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) return HeaderHolder(parent)
        // The row is built in code, with child 0 a name that takes the spare width and child 1 a
        // button; onBindViewHolder reads the children by these indices.
        val row = LinearLayout(parent.context)
        row.setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
        row.addView(TextView(parent.context), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(Button(parent.context))
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < headerCount()) return header.bindHeader(holder, position)
        val user = userAt(position)
        val row = holder.itemView as LinearLayout
        (row.getChildAt(0) as TextView).text = user.firstName + " " + user.lastName
        row.getChildAt(0).setOnClickListener { BaseProfileFragment.Builder(user.uid).open(it.context) }
        val button = row.getChildAt(1) as Button
        // A sent request shows as sent and disables the button. Otherwise a user in the received
        // requests gets the accept label and any other user gets add.
        button.setText(if (user.requestSent) R.string.friends_request_sent else if (user in requests) R.string.friends_accept else R.string.friends_add)
        button.isEnabled = !user.requestSent
        button.setOnClickListener { fragment.addFriend(user) }
    }

    private class FriendRequestsHeaderDelegate(adapter: FriendRequestsAdapter)
        : FriendRequestsBaseDelegate(adapter) {

        override fun isNewlyFlagged(oldProfile: RequestUserProfile?,
                                    newProfile: RequestUserProfile?, oldIndex: Int, newIndex: Int): Boolean {
            // True only when a profile goes from unviewed, or absent, to viewed.
            return (oldProfile == null || !oldProfile.viewed) && newProfile != null && newProfile.viewed
        }

        override fun bindHeader(holder: RecyclerView.ViewHolder?, position: Int) {
            val headerHolder = holder as HeaderHolder
            headerHolder.setTitle(R.string.special_friends_received_requests_label)
        }

        override fun isEmpty(profile: RequestUserProfile?): Boolean {
            return getAdapter().getNewRequestsCount() == 0 && getAdapter().getSuggestionsCount() == 0
        }
    }

}
