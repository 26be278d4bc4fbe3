/*
 * The fragment is the page loader of a PaginationHelper. reload and loadNext send
 * AccountSearchContacts with the phone's contact numbers. onNewData subscribes
 * ContactsLoadConsumer, which clears the adapter on a first page, stores the next cursor and
 * appends the rows. ImportAdapter keeps every loaded row in list and the rows matching the search
 * in shown, and it recomputes shown after each change. The search field feeds its query to the
 * adapter. addFriend sends FriendsAdd, and FriendRequestResultConsumer then redraws the matching
 * row. VKRxExt.addTo ties each subscription to the fragment.
 */
package com.vk.friends.recommendations

import android.os.Bundle
import android.provider.ContactsContract
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.account.AccountSearchContacts
import com.vk.api.base.ThrowableExt
import com.vk.api.friends.FriendsAdd
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.extensions.VKRxExt
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.dalsaza.lite.R
import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.data.Friends
import com.dalsaza.lite.data.VKFromList
import com.dalsaza.lite.ui.SearchViewWrapper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * The users among the phone's contacts (account.searchContacts), page by page under a summary of how many there are,
 * filtered by the search field; each row's button asks the user to be a friend.
 */
class FriendsImportFragment : BaseFragment(), PaginationHelper.PageLoader<VKFromList<FriendsImportFragment.Item>> {

    /** A row: a user found (a friend already or not), or the summary text. */
    class Item(private val profile: RequestUserProfile?, val text: CharSequence?, val isFriend: Boolean = false) {
        /**
         * A null profile marks the summary row, whose text is set instead.
         */
        fun getProfile() = profile
    }

    /**
     * Public so the nested consumer and listener classes can reach it through the fragment.
     */
    val adapter = ImportAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = LinearLayout(inflater.context)
        column.orientation = LinearLayout.VERTICAL
        column.addView(SearchViewWrapper(inflater.context, SearchQueryListener(this)).view)
        val list = RecyclerPaginatedView(inflater.context)
        list.setAdapter(adapter)
        column.addView(list)
        // The adapter is also the data info provider, so the helper sees the count of all loaded
        // rows, not only the filtered ones.
        PaginationHelper.builder(this).setDataInfoProvider(adapter).buildAndBindDelegate(list)
        return column
    }

    /** The phone numbers of the phone's contacts. */
    private fun phones(): List<String> {
        // The contacts are read again on each call. Column 0 is NUMBER, the only column asked for.
        // A null cursor leaves the list empty, and use closes the cursor.
        val phones = ArrayList<String>()
        context!!.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
            while (it.moveToNext()) phones.add(it.getString(0))
        }
        return phones
    }

    /**
     * The first page passes null as the cursor.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<VKFromList<Item>> =
            AccountSearchContacts(phones(), null, helper.getPageSize(), ContactsImportCallbacks()).toUiObservable()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKFromList<Item>> {
        val next = helper.getNextFrom()
        // With no next cursor, null or empty, there are no more pages, and the empty observable
        // completes without items.
        if (next.isNullOrEmpty()) return Observable.empty()
        return AccountSearchContacts(phones(), next, helper.getPageSize(), ContactsImportCallbacks()).toUiObservable()
    }

    override fun onNewData(observable: Observable<VKFromList<Item>>, isReload: Boolean, helper: PaginationHelper) {
        VKRxExt.addTo(observable.subscribe(ContactsLoadConsumer<Any>(this, helper), ThrowableExt::showToastError), this)
    }

    fun addFriend(profile: RequestUserProfile) {
        // Passes true, which becomes the profile's requestSent value when the result allows it.
        VKRxExt.addTo(FriendsAdd(profile.uid).toUiObservable().subscribe(FriendRequestResultConsumer<Any>(this, profile, true),
                ThrowableExt::showToastError), this)
    }

    /** The rows whose user's name holds the query (all with none); the summary shows while there is no query. */
    inner class ImportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaginationHelper.DataInfoProvider {
        val list = ArrayList<Item>()
        private var query: String? = null
        private var shown: List<Item> = emptyList()

        /**
         * Matching is case-insensitive on "first last". A row without a profile matches as an
         * empty name, so the summary hides while a query is typed. Example: " ann " is trimmed to
         * "ann" and matches "Anna Smith". A blank query shows a copy of all rows.
         */
        private fun filter() {
            val q = query?.trim()
            shown = if (q.isNullOrEmpty()) ArrayList(list)
                else list.filter { (it.getProfile()?.let { p -> p.firstName + " " + p.lastName } ?: "").contains(q, true) }
            notifyDataSetChanged()
        }

        fun clear() {
            list.clear()
            filter()
        }

        fun addAll(items: List<Item>) {
            list.addAll(items)
            filter()
        }

        fun updateItem(old: Item, new: Item) {
            // The new item takes the place of the first item equal to old.
            list[list.indexOf(old)] = new
            filter()
        }

        fun setQuery(query: String?) {
            this.query = query
            filter()
        }

        override fun getItemCount() = shown.size

        /**
         * Reports all loaded rows, so the filter does not change what pagination counts.
         */
        override fun getDataCount() = list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
            row.addView(TextView(parent.context), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(Button(parent.context))
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = shown[position]
            val row = holder.itemView as LinearLayout
            val profile = item.getProfile()
            (row.getChildAt(0) as TextView).text = item.text ?: profile!!.firstName + " " + profile.lastName
            val button = row.getChildAt(1) as Button
            // The summary row hides the button, and the return skips binding it.
            button.visibility = if (profile == null) View.GONE else View.VISIBLE
            if (profile == null) return
            // The labels are chosen in order: already a friend, then request sent, then add. The
            // button is enabled only when neither of the first two holds.
            button.setText(if (item.isFriend) R.string.friends_already else if (profile.requestSent) R.string.friends_request_sent else R.string.friends_add)
            button.isEnabled = !item.isFriend && !profile.requestSent
            button.setOnClickListener { addFriend(profile) }
        }
    }

    private class ContactsLoadConsumer<T> (private val fragment: FriendsImportFragment, private val paginationHelper: PaginationHelper?) : Consumer<VKFromList<Item>> {
        override fun accept(list: VKFromList<Item>) {
            // Before setNextFrom runs, the helper's cursor is the one this page was asked with.
            // Null or empty means a first page, so the old rows are cleared. With no helper,
            // getNextFrom yields null and each page clears.
            if (paginationHelper?.getNextFrom().isNullOrEmpty()) {
                fragment.adapter.clear()
            }
            paginationHelper?.setNextFrom(list.getNextFrom())
            // VKFromList is passed where a List of items is taken.
            fragment.adapter.addAll(list)
        }
    }

    private class ContactsImportCallbacks : AccountSearchContacts.Callback {

        /**
         * Hands the request a new list filled by Friends.getFriends on each call.
         */
        override fun getFriendsList(): ArrayList<UserProfile> {
            val list = ArrayList<UserProfile>()
            Friends.getFriends(list)
            return list
        }

        /**
         * count both picks the plural form and fills the string's number.
         */
        override fun getSummaryText(count: Int): String {
            return AppContextHolder.context.resources.getQuantityString(
                    R.plurals.contact_import_summary,
                    count,
                    count)
        }
    }


    private class FriendRequestResultConsumer<T> (private val fragment: FriendsImportFragment, private val profile: RequestUserProfile, private val enabled: Boolean) : Consumer<Int> {
        override fun accept(integer: Int?) {
            // A null or any non-zero result sets requestSent to the enabled value; 0 leaves it as
            // it was.
            if (integer == null || integer != 0) {
                profile.requestSent = enabled
            }

            // Finds the row by equality with the profile; replacing it with itself only refilters
            // and redraws it.
            val findItem = fragment.adapter.list.find { it.getProfile() == profile }

            findItem?.let { fragment.adapter.updateItem(it, it) }
        }
    }


    class SearchQueryListener (private val fragment: FriendsImportFragment) : SearchViewWrapper.Listener {

        override fun onQueryStarted(searchString: String?) {
            // Ничего не нужно делать
        }

        override fun onQueryChanged(searchString: String?) {
            // Each change of the text refilters the rows at once.
            fragment.adapter.setQuery(searchString)
        }

        override fun onQuerySubmitted(searchString: String?) {
            // Ничего не нужно делать
        }
    }

}
