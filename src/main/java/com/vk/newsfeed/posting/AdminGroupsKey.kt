/*
 * Builds a storage key string that differs for each current account uid.
 */
package com.vk.newsfeed.posting

import com.dalsaza.lite.auth.VKAccountManager

internal object AdminGroupsKey  {
    fun getAdminGroupsKey() = "adminGroups" + VKAccountManager.getCurrent().getUid().toString()
}
