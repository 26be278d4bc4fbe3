/*
 * Wraps the platform's runtime-permission calls for the three kinds of host this app has: a plain
 * activity, a platform fragment and FragmentImpl. Checks go through ContextCompat, and requests go
 * through ActivityCompat or the fragment's own requestPermissions, so the answer comes back to
 * that host's onRequestPermissionsResult under the same request code. When shouldShowRationale is
 * true, settingsDialog returns an EasyPermissions AppSettingsDialog.Builder, which the caller must
 * build and show.
 */
package com.vk.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.vk.core.fragments.FragmentImpl
import pub.devrel.easypermissions.AppSettingsDialog

/** Checks and requests runtime permissions for an activity or a fragment. */
object PermissionHelper {

    /**
     * True only if every permission is granted; an empty array gives true, since all holds on no
     * elements.
     */
    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, permissions: Array<String>, rationaleResId: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    @JvmStatic
    fun requestPermissions(fragment: android.app.Fragment, requestCode: Int, permissions: Array<String>, rationaleResId: Int) {
        fragment.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun requestPermissions(fragment: FragmentImpl, requestCode: Int, permissions: Array<String>, rationaleResId: Int) {
        fragment.requestPermissions(permissions, requestCode)
    }

    /**
     * True when one of the permissions is denied and the system will no longer ask for it (the
     * user chose "don't ask again"), so only the app settings can grant it.
     */
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permissions: List<String>): Boolean = permissions.any {
        // An empty list gives false. Example: CAMERA denied with
        // shouldShowRequestPermissionRationale false gives true, while CAMERA denied with it true
        // gives false.
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
    }

    @JvmStatic
    fun settingsDialog(activity: Activity) = AppSettingsDialog.Builder(activity)

    @JvmStatic
    fun settingsDialog(fragment: android.app.Fragment) = AppSettingsDialog.Builder(fragment)

    @JvmStatic
    fun settingsDialog(fragment: FragmentImpl) = AppSettingsDialog.Builder(fragment)
}
