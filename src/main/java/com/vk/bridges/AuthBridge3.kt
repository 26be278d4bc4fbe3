/*
 * Treats the user as signed in when the current account's uid is not zero.
 */
package com.vk.bridges

import com.dalsaza.lite.auth.VKAccountManager

/** The host app's sign-in, as the picker and editor see it. */
object AuthBridge3 {
    @JvmStatic
    fun get(): AuthBridge3 = this

    fun isAuthorized() = VKAccountManager.getCurrent().uid != 0
}
