/*
 * Models story authors, lists them in a tappable row and loads the communities the user
 * administers. An author's owner id follows the sign rule used elsewhere: positive for the user,
 * and a community's id negated.
 */
package com.vk.stories.authors

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.models.Group
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Groups
import com.vk.api.base.ApiRequest
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import io.reactivex.Observable
import org.json.JSONObject

/** Who publishes a story: the user, or a community the user manages (its owner id negative). */
data class AuthorItem(val ownerId: Int, val name: String, val photo: String?) {
    fun isGroup() = ownerId < 0

    companion object {
        /**
         * Uses the current account's uid, the stories_author_me string as the name, and no photo.
         */
        fun fromCurrentUser() = AuthorItem(VKAccountManager.getCurrent().uid, AppContextHolder.context.getString(R.string.stories_author_me), null)

        /**
         * Group 42 becomes owner -42, which isGroup reports as a community.
         */
        fun fromGroup(group: Group) = AuthorItem(-group.id, group.name, group.photo)
    }
}

/** The authors to pick from, in a row; a tap picks one. */
class StoryAuthorsAdapter(private val onClick: (AuthorItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<AuthorItem> = emptyList()

    fun setItems(items: List<AuthorItem>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(Screen.dp(12), Screen.dp(12), Screen.dp(12), Screen.dp(12))
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = item.name
        // Each bind sets a new listener holding the item at that position.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}

/** The communities the user manages (groups.get, filter admin), kept in Groups. */
object StoryGroups {
    /**
     * Each call builds a new request; subscribing sends it and delivers on the main thread.
     */
    fun loadGroups(): Observable<List<Group>> = object : ApiRequest<List<Group>>("groups.get") {
        init {
            param("filter", "admin")
            param("extended", 1)
        }

        override fun parseResponse(json: JSONObject): List<Group> {
            val items = json.getJSONObject("response").getJSONArray("items")
            // A missing name becomes an empty string, a missing photo_100 becomes null, and a
            // missing id throws. Each group is put into Groups as it is parsed, before the list is
            // delivered.
            return (0 until items.length()).map { items.getJSONObject(it) }
                .map { Group(it.getInt("id"), it.optString("name"), it.optString("photo_100", null)).also(Groups::put) }
        }
    }.toUiObservable()
}
