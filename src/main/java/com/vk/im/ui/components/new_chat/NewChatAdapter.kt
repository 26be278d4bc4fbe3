/*
 * Draws the new chat from the shared Model. Row 0 is an editable title, and every edit to it goes
 * to the callback; each later row shows users[position - 1] with a mark when picked. The adapter
 * never changes the model or notifies itself, so after a pick its owner must redraw for the mark
 * to move.
 */
package com.vk.im.ui.components.new_chat

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.im.ui.R
import com.vk.im.ui.views.avatars.AvatarView

/** The new chat's rows: its title first, then the users to pick from (a picked one is marked). */
class NewChatAdapter(private val model: Model, private val callback: VcCallback?, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * One title row plus a row per user, so 3 users give 4 rows.
     */
    override fun getItemCount(): Int = 1 + model.users.size

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_TITLE else TYPE_USER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_TITLE) {
            // The title row is set up only here and never rebound in onBindViewHolder, so its text
            // stays as typed while the list redraws.
            val title = inflater.inflate(R.layout.vkim_new_chat_title, parent, false) as EditText
            title.addTextChangedListener(object : TextWatcher {
                // Reports the whole text after each change; with no callback, edits are dropped.
                override fun afterTextChanged(s: Editable) { callback?.onTitleChanged(s.toString()) }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            object : RecyclerView.ViewHolder(title) {}
        } else {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.vkim_chat_settings_member, parent, false)) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The title row needs no binding, since its listener was set when it was made.
        if (position == 0) return
        // Shifted by one for the title row: position 2 shows users[1].
        val user = model.users[position - 1]
        val view = holder.itemView
        view.findViewById<AvatarView>(R.id.vkim_avatar).bind(user)
        view.findViewById<TextView>(R.id.vkim_text).text = user.name
        view.findViewById<TextView>(R.id.vkim_remove).apply {
            text = "✓"
            // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether
            // picked or not.
            visibility = if (user.id in model.selected) View.VISIBLE else View.INVISIBLE
        }
        // Set on every bind, replacing the previous listener, so a recycled row reports the user
        // it now shows.
        view.setOnClickListener { callback?.onUserClick(user) }
    }

    private companion object {
        const val TYPE_TITLE = 0
        const val TYPE_USER = 1
    }
}
