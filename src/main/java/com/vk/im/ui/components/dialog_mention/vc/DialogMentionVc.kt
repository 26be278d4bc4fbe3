/*
 * Shows a suggestion's members as a vertical list of text rows built in code, one name per row.
 * showSuggestion replaces the adapter's data and hides the list when it is empty. A row tap goes
 * to the callback given to setCallback, and destroy detaches the adapter.
 */
package com.vk.im.ui.components.dialog_mention.vc

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.ToastUtils
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Suggestion

/** The list of members that a mention can name, one name a row; a tap on a row goes to the callback. */
class DialogMentionVc(inflater: LayoutInflater, parent: ViewGroup) {

    private val recyclerView = RecyclerView(parent.context)
    private val adapter = Adapter()
    /**
     * The callback is read at tap time, so setting it to null stops taps from reaching anyone.
     */
    private var callback: DialogMentionVcCallback? = null

    init {
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(parent.context)
        recyclerView.adapter = adapter
    }

    fun getView(): View = recyclerView

    fun setCallback(callback: DialogMentionVcCallback?) {
        this.callback = callback
    }

    fun showSuggestion(suggestion: Suggestion) {
        // A suggestion without cached members shows as empty.
        val members = suggestion.members.cached.orEmpty()
        adapter.members = members
        // Names are built in the members' order, so the two lists line up by position. A missing
        // profile, or one whose type differs from the member's, gives an empty name, so a user and
        // a group sharing an id are not mixed up.
        adapter.names = members.map { suggestion.profiles.findProfile(it.id)?.takeIf { p -> p.type == it.type }?.name ?: "" }
        adapter.notifyDataSetChanged()
        recyclerView.visibility = if (members.isEmpty()) View.GONE else View.VISIBLE
    }

    fun showError(e: Throwable) {
        ToastUtils.showToast(e.message ?: e.javaClass.simpleName)
    }

    fun destroy() {
        recyclerView.adapter = null
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        var members: List<Member> = emptyList()
        var names: List<String> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val text = TextView(parent.context)
            // The padding is 16 dp converted to pixels, with half of it used vertically. At
            // density 2 that is 32 px left and right and 16 px top and bottom.
            val pad = (16 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(pad, pad / 2, pad, pad / 2)
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return Holder(text)
        }

        override fun getItemCount(): Int = members.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val member = members[position]
            (holder.itemView as TextView).text = names[position]
            holder.itemView.setOnClickListener { callback?.onMemberClick(member) }
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)
}
