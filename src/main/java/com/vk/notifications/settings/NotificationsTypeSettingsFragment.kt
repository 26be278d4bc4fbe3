/*
 * Rebuilds the category from the JSON its Builder put in the arguments, shows each option as a
 * radio button with the current value checked, and on a tap sends the choice with
 * AccountSetPushSettings. Only once the request succeeds does it set the value, return the
 * category's JSON as the activity result under KEY_CATEGORY, and finish; a failure shows a toast
 * and leaves the screen open.
 */
package com.vk.notifications.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dalsaza.lite.R
import com.vk.api.account.AccountSetPushSettings
import com.vk.api.base.ThrowableExt
import com.vk.core.fragments.BaseFragment
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.extensions.VKRxExt
import com.vk.navigation.Navigator
import org.json.JSONObject

/** The setting of one kind of notification: a choice of its options; the one chosen is sent, then handed back to the list. */
class NotificationsTypeSettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The Builder's JSON is required: without arguments the !! throws.
        val category = NotificationSettingsCategory(JSONObject(arguments!!.getString(KEY_CATEGORY)))
        val column = LinearLayout(inflater.context)
        column.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(inflater.context)
        toolbar.title = category.title
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp)
        toolbar.setNavigationOnClickListener(BackButtonClickAction(this))
        column.addView(toolbar)
        val options = RadioGroup(inflater.context)
        for (option in category.options) {
            val button = RadioButton(inflater.context)
            // Each button needs its own id so RadioGroup.check can mark the current value.
            button.id = View.generateViewId()
            button.text = option
            options.addView(button)
            // An option equal to the saved value starts checked; if none matches, none is.
            if (option == category.value) options.check(button.id)
            // Tapping the option already checked sends the request again.
            button.setOnClickListener { choose(category, option) }
        }
        column.addView(options)
        return column
    }

    private fun choose(category: NotificationSettingsCategory, option: String) {
        VKRxExt.addTo(AccountSetPushSettings(category.id, option).toUiObservable().subscribe({
            category.value = option
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra(KEY_CATEGORY, category.json.toString()))
            finish()
        }, ThrowableExt::showToastError), this)
    }

    class Builder(category: NotificationSettingsCategory) : Navigator(NotificationsTypeSettingsFragment::class.java) {
        init {
            // The category travels as JSON text and is read back in onCreateView.
            args.putString(KEY_CATEGORY, category.json.toString())
        }
    }

    companion object {
        const val KEY_CATEGORY = "category"
    }
}
