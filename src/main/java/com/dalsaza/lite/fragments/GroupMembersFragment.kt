/*
 * Lists the names of the members of the community whose id is in the arguments, with the activity
 * title taken from "title". A groups.getMembers request turns each element of response.items into
 * a UserProfile. Each user's full name is appended to the adapter when the result arrives on the
 * UI. The subscription is tied to the fragment through VKRxExt.addTo, and errors show as a toast.
 */
package com.dalsaza.lite.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dalsaza.lite.UserProfile
import com.vk.api.base.ApiRequest
import com.vk.api.base.ThrowableExt
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.VKRxExt
import org.json.JSONObject

/** The members of community "gid" (groups.getMembers), by name; its "title" on top. */
class GroupMembersFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        val names = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        list.adapter = names
        activity?.title = arguments?.getCharSequence("title")
        val members = object : ApiRequest<List<UserProfile>>("groups.getMembers") {
            override fun parseResponse(json: JSONObject): List<UserProfile> {
                val items = json.getJSONObject("response").getJSONArray("items")
                return (0 until items.length()).map { UserProfile(items.getJSONObject(it)) }
            }
        }.param("group_id", arguments?.getInt("gid") ?: 0)
        VKRxExt.addTo(members.toUiObservable().subscribe({ users -> names.addAll(users.map { it.fullName }) },
                ThrowableExt::showToastError), this)
        return list
    }
}
