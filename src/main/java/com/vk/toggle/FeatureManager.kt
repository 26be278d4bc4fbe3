/*
 * Answers whether a feature is on: the set holds every type whose byDefault is true.
 */
package com.vk.toggle

/** The app's features that can be switched on or off; each starts as the app ships it. */
object FeatureManager {
    private val enabled = Features.Type.values().filter { it.byDefault }.toMutableSet()

    @JvmStatic
    fun isEnabled(type: Features.Type) = type in enabled
}
