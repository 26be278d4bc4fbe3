/*
 * The builder puts the community's manage page address, built from the group id, into the key_url
 * argument.
 */
package com.vk.webapp

import com.vk.navigation.Navigator

/** The management of a community: the platform's web page of it. */
class VkUiCommunityManageFragment : VkUiFragment() {

    class Builder(gid: Int) : Navigator(VkUiCommunityManageFragment::class.java) {
        init {
            args.putString("key_url", "https://vk.com/club$gid?act=manage")
        }
    }
}
