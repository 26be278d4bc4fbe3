/*
 * Shows one address as plain text, the title over the address text; its Builder packs the
 * community id, photo and address fields into the arguments.
 */
package com.vk.profile.ui.community.adresses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.dto.profile.Address
import com.vk.navigation.Navigator

/** A community's addresses: the main one, its title and where it is. */
class CommunityAddressesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        text.setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
        // Kotlin string concatenation turns a missing argument into the text null rather than
        // failing.
        text.text = arguments?.getString("title") + "\n" + arguments?.getString("address")
        return text
    }

    /**
     * The address's title and text are copied into the arguments at once.
     */
    class Builder(gid: Int, photo: String?, address: Address) : Navigator(CommunityAddressesFragment::class.java) {
        init {
            args.putInt("gid", gid)
            args.putString("photo", photo)
            args.putString("title", address.title)
            args.putString("address", address.getAddressText())
        }

        /**
         * Returns the builder so the call can be chained before navigation.
         */
        fun setShowBackButton(show: Boolean) = apply { args.putBoolean("show_back", show) }
    }
}
