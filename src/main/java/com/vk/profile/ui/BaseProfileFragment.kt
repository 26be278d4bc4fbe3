package com.vk.profile.ui

import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/** The profile screen of a user, or (a negative id) of a community; the Builder opens the one of its id. */
open class BaseProfileFragment : BaseFragment() {

    class Builder(uid: Int) : Navigator(BaseProfileFragment::class.java) {
        init {
            args.putInt("id", uid)
        }
    }
}
