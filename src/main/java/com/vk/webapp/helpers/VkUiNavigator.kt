/*
 * Implementers receive both flags together in one call.
 */
package com.vk.webapp.helpers

/** Shows whether the web app's own history can go back or forward (VKWebAppViewUpdateNavigationState). */
interface VkUiNavigator {
    fun updateNavigationState(canBack: Boolean, canForward: Boolean)
}
