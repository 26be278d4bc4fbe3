/*
 * Shows notification settings as a RecyclerView list fed by an adapter, and loads the categories
 * from the push settings request once the view exists. Turning do not disturb on or off sends a
 * silence-mode request. Only after it succeeds does the matching item get its new value, and only
 * that row is refreshed. Opening a category starts the type settings screen for a result, which
 * carries the edited category as JSON under that screen's key; it replaces the list item with the
 * same id. Each request subscription is tied to the fragment through VKRxExt.addTo, and request
 * errors are dropped.
 */
package com.vk.notifications.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.account.AccountGetPushSettings
import com.vk.api.account.AccountSetSilenceMode
import com.vk.core.fragments.BaseFragment
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.extensions.VKRxExt
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * The notification settings: do not disturb, and each kind of notification with its setting, which opens the
 * choice of its options.
 */
class NotificationsSettingsFragment : BaseFragment()
{
    class CategoryHolder(val category: NotificationSettingsCategory)

    class Placeholder

    /**
     * Swallows request errors, so a failed load or update leaves the list as it was.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
        }
    }

    private val adapter = NotificationsSettingsAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VKRxExt.addTo(AccountGetPushSettings().toUiObservable().subscribe(Consumer { adapter.setCategories(it) }, ErrorIgnorer), this)
    }

    fun setDoNotDisturb(on: Boolean) {
        VKRxExt.addTo(AccountSetSilenceMode(if (on) -1 else 0).toUiObservable().subscribe(Consumer {
            val index = adapter.items.indexOfFirst(DoNotDisturbItemMatcher)
            adapter.items[index].doNotDisturbCategory?.value = if (on) "on" else "off"
            adapter.notifyItemChanged(index)
        }, ErrorIgnorer), this)
    }

    fun openCategory(category: NotificationSettingsCategory) {
        NotificationsTypeSettingsFragment.Builder(category).startForResult(this, REQUEST_TYPE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val json = data?.getStringExtra(NotificationsTypeSettingsFragment.KEY_CATEGORY)
        // Results with another request code, a non-OK result code or no category JSON are ignored.
        if (requestCode != REQUEST_TYPE || resultCode != Activity.RESULT_OK || json == null) return
        val category = NotificationSettingsCategory(JSONObject(json))
        val index = adapter.items.indexOfFirst(CategoryMatcher(category))
        // A category not found in the list is skipped rather than added.
        if (index >= 0) {
            // The new item holds only the category, with no do-not-disturb part.
            adapter.items[index] = NotificationsSettingsAdapter.Item(category, null)
            adapter.notifyItemChanged(index)
        }
    }

    private companion object {
        const val REQUEST_TYPE = 1
    }
}
