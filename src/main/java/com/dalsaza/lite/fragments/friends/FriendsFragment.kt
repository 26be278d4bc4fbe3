/*
 * Lets the user tick friends and return their ids. The friend list loads once into friends, and
 * each row is a CheckBox whose state is kept in chosen. The Done button puts chosen's ids under
 * KEY_UIDS in an OK result and then finishes. The Builder starts this screen for a result from a
 * calling fragment.
 */
package com.dalsaza.lite.fragments.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.dalsaza.lite.UserProfile
import com.vk.api.base.ThrowableExt
import com.vk.api.friends.FriendsGet
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.VKRxExt
import com.vk.navigation.Navigator

/** The user's friends to choose from; "done" hands the ids of those checked back to the screen that asked. */
class FriendsFragment : BaseFragment() {

    /**
     * Filled once, when FriendsGet returns. The adapter reads it by position.
     */
    private val friends = ArrayList<UserProfile>()
    /**
     * Ids ticked so far. Insertion order becomes the order of the returned array, and ticking the
     * same friend twice keeps one entry.
     */
    private val chosen = LinkedHashSet<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = LinearLayout(inflater.context)
        column.orientation = LinearLayout.VERTICAL
        val done = Button(inflater.context)
        done.setText(R.string.friends_done)
        done.setOnClickListener {
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra(KEY_UIDS, chosen.toIntArray()))
            finish()
        }
        column.addView(done)
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = friends.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val friend = friends[position]
                val box = holder.itemView as CheckBox
                // Holders are reused, so the old listener is removed first. Otherwise setting
                // isChecked below would add or remove the previous friend's id.
                box.setOnCheckedChangeListener(null)
                box.text = friend.firstName + " " + friend.lastName
                box.isChecked = friend.uid in chosen
                box.setOnCheckedChangeListener { _, checked -> if (checked) chosen.add(friend.uid) else chosen.remove(friend.uid) }
            }
        }
        column.addView(list)
        // Rows appear only after this single load. The subscription is tied to the fragment
        // through addTo, and failures show a toast.
        VKRxExt.addTo(FriendsGet().toUiObservable().subscribe({
            friends.addAll(it)
            list.adapter?.notifyDataSetChanged()
        }, ThrowableExt::showToastError), this)
        return column
    }

    class Builder : Navigator(FriendsFragment::class.java) {
        fun selectMultiple() = apply { args.putBoolean("select_multiple", true) }

        fun openForResult(fragment: Fragment, requestCode: Int) = startForResult(fragment, requestCode)
    }

    companion object {
        const val KEY_UIDS = "uids"
    }
}
