/*
 * Wraps a permission request and its callbacks as a function. Given a PermissionFragment, it
 * passes them to requestPermissionsWithCallback and ignores the returned boolean.
 */
package com.vk.permission

private class RequestPermissionsAction(private val permissions: Array<String>,
                                       private val rationaleResId: Int,
                                       private val rationaleSettingsResId: Int,
                                       private val grantCallback: (() -> Unit)?,
                                       private val denyCallback: ((List<String>) -> Unit)?) : (PermissionFragment) -> Unit {
    override fun invoke(fragment: PermissionFragment) {
        fragment.requestPermissionsWithCallback(permissions, rationaleResId, rationaleSettingsResId, grantCallback, denyCallback)
    }
}
