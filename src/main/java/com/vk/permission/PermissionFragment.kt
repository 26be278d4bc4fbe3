/*
 * Requests runtime permissions from a retained fragment and routes the outcome to callbacks stored
 * per set of requested permissions. requestPermissionsWithCallback either calls the grant callback
 * at once or stores the callbacks and asks through PermissionHelper with request code 13. The
 * system result goes to EasyPermissions, which calls back onPermissionsGranted or
 * onPermissionsDenied. Those scan every pending entry, then run and remove the matching ones; a
 * denial may also show the settings dialog, at most once per result. findInstance looks the
 * fragment up by its tag in the activity's fragment manager.
 */
package com.vk.permission

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import com.vk.core.extensions.CollectionExt
import com.dalsaza.lite.utils.L
import pub.devrel.easypermissions.EasyPermissions

class PermissionFragment : Fragment(), EasyPermissions.PermissionCallbacks {
    companion object {
        private const val FRAGMENT_TAG = "PermissionFragmentTag"

        /**
         * Tries to find an existing instance of PermissionFragment attached to given activity
         * @param activity A target activity
         * @return Existing instance or [null] if not found
         */
        fun findInstance(activity: Activity): PermissionFragment? {
            // Returns null when no fragment has that tag.
            return activity.fragmentManager.findFragmentByTag(FRAGMENT_TAG) as PermissionFragment?
        }
    }

    /**
     * Keyed by the set of requested permissions, so a new request for the same permissions in any
     * order replaces the earlier callbacks.
     */
    private val pendingCallbacks = HashMap<HashSet<String>, PendingCallback>()

    private fun Array<out String>.toHashSet(): HashSet<String> {
        val hs = HashSet<String>()
        hs.addAll(this)
        return hs
    }

    private fun log(message: String) {
        L.log("PermissionFragment", message)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        log("Permission granted")
        val grantedSet = perms.toTypedArray().toHashSet()
        val iterator = pendingCallbacks.entries.iterator()
        while (iterator.hasNext()) {
            val (requestedPermissions, result) = iterator.next()
            // An entry matches only when every permission it asked for was granted; an entry for
            // CAMERA and RECORD_AUDIO stays pending if only CAMERA came back granted.
            if (grantedSet.containsAll(requestedPermissions)) {
                log("Found matching grant callback, invoking")
                result.grantCallback?.invoke()
                // Removing through the iterator keeps the scan of the map valid while entries are
                // dropped.
                iterator.remove()
            }
        }
    }

    fun requestPermissionsWithCallback(
            permissions: Array<String>,
            rationaleResId: Int,
            rationaleSettingsResId: Int,
            grantCallback: (() -> Unit)?,
            denyCallback: ((List<String>) -> Unit)?
    ): Boolean {
        activity?.let {
            // If we've already have permissions, just invoke callback and don't bother making a request
            if (PermissionHelper.hasPermissions(it, permissions)) {
                log("Already have all required permission, invoking callback")
                grantCallback?.invoke()
                // Returns true only when no request was needed. It also returns false when the
                // fragment has no activity, and then nothing is stored or requested.
                return true
            }

            // Otherwise store callback in a map and make a permission request
            log ("Some permissions are not granted yet, make a request")
            pendingCallbacks[permissions.toHashSet()] = PendingCallback(grantCallback, denyCallback, rationaleSettingsResId)
            PermissionHelper.requestPermissions(this, 13, permissions,
                    rationaleResId)
            return false
        }
        return false
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        log("Permission denied")
        var showRationale = false
        val deniedSet = perms.toTypedArray().toHashSet()
        val iterator = pendingCallbacks.entries.iterator()
        while (iterator.hasNext()) {
            val (requestedPermissions, result) = iterator.next()
            // Unlike the grant case, one denied permission in the entry is enough, and its deny
            // callback gets the whole denied list.
            if (CollectionExt.containsAny(deniedSet, requestedPermissions)) {
                log("Found matching denyCallback callback, invoking")
                result.denyCallback?.invoke(perms)
                iterator.remove()
                if (!showRationale && activity != null && PermissionHelper.shouldShowRationale(activity, perms.toList())) {
                    log("Some permissions are permanently denied, show settings rationale")
                    PermissionHelper.settingsDialog(this)
                            .b(result.rationaleSettingsResId)
                            .a()
                            .a()
                    // This flag limits the settings dialog to one per denial result, even when
                    // several entries match.
                    showRationale = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so the pending callbacks survive configuration changes while a request is in
        // flight.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes 13, the code requestPermissionsWithCallback uses, rather than the incoming
        // request code.
        EasyPermissions.onRequestPermissionsResult(13, permissions, grantResults, this)
    }

    private class PendingCallback(val grantCallback: (() -> Unit)?, val denyCallback:((List<String>) -> Unit)?, val rationaleSettingsResId: Int)
}
