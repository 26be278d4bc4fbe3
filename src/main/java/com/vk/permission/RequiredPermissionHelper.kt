/*
 * Guards a screen behind required permissions, for either an activity or a fragment host.
 * checkPermissions runs the callback when the required permissions are held; otherwise it requests
 * the full permission list. The host must forward onRequestPermissionsResult and onActivityResult
 * here. A denial shows a stub view in the given container. Its button either asks again or, when
 * required permissions are permanently denied, opens the settings dialog started with requestCode.
 * Returning with that code hides the stub and marks a recheck, so the next request is not held
 * back.
 */
package com.vk.permission

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.vk.core.fragments.FragmentImpl
import pub.devrel.easypermissions.EasyPermissions

class RequiredPermissionHelper(private val activity: Activity?,
                               private val fragment: FragmentImpl?,
                               private val permissionStubContainer: FrameLayout,
                               private val messageTextResId: Int,
                               private val requestCode: Int,
                               private val permissionRequestCode: Int,
                               private val requiredPermissionList: Array<String>,
                               private val allPermissionList: Array<String>,
                               private val callback: (() -> Unit)?,
                               private val recheckOnResult: Boolean,
                               private val stubMarginLeft: Int,
                               private val stubMarginTop: Int,
                               private val stubMarginRight: Int,
                               private val stubMarginBottom: Int
) : EasyPermissions.PermissionCallbacks {
    /**
     * Set on return from settings so the next request goes through even while the stub is shown;
     * cleared after every request attempt.
     */
    private var pendingRecheck = false

    private fun requestPermissions(alwaysRequest: Boolean) {
        // While the stub is showing, automatic requests are skipped; the stub button passes true
        // to force one.
        if (!isStubShown || alwaysRequest || pendingRecheck) {
            if (activity != null) {
                // The activity is used when both hosts are given; the full list is requested, but
                // only the required list decides success.
                PermissionHelper.requestPermissions(activity, permissionRequestCode, allPermissionList, messageTextResId)
            } else {
                fragment?.let {
                    PermissionHelper.requestPermissions(it, permissionRequestCode, allPermissionList, messageTextResId)
                }
            }
        }
        pendingRecheck = false
    }

    private val isStubShown: Boolean
        get(){
            // The stub counts as shown whenever the container has any child view.
            return permissionStubContainer.childCount > 0
        }

    private fun showPermissionsStub() {
        val context = resolveActivity() ?: return
        // Clearing first keeps at most one stub in the container.
        hidePermissionsStub()
        val stubView = PermissionStubView(context)
        stubView.setMessageTextResId(messageTextResId)
        stubView.setMargins(stubMarginLeft, stubMarginTop, stubMarginRight, stubMarginBottom)
        stubView.setGrantAccessAction {
            if (PermissionHelper.shouldShowRationale(context, requiredPermissionList.toList())) {
                // Some required permissions are permanently denied, so offer the app settings
                if (activity != null) {
                    PermissionHelper.settingsDialog(activity)
                            .b(requestCode)
                            .a()
                            .a()
                } else  if (fragment != null) {
                    PermissionHelper.settingsDialog(fragment)
                            .b(requestCode)
                            .a()
                            .a()
                }
            } else {
                // Otherwise request the permissions again
                requestPermissions(true)
            }
        }
        permissionStubContainer.visibility = View.VISIBLE
        // The no-op listener makes the container take taps itself instead of passing them to views
        // beneath it.
        permissionStubContainer.setOnClickListener(emptyClickListener)
        permissionStubContainer.addView(stubView)
    }

    private fun hidePermissionsStub() {
        permissionStubContainer.visibility = View.GONE
        permissionStubContainer.removeAllViews()
    }

    private fun resolveActivity(): Activity?
    {
        // Falls back to the fragment's activity, which is null while the fragment is detached.
        return activity ?: fragment?.activity
    }

    fun checkPermissions() {
        val context: Activity? = resolveActivity()
        context?.let {
            if (PermissionHelper.hasPermissions(context, requiredPermissionList)) {
                // We've got permission so invoke callback
                callback?.invoke()
            } else {
                requestPermissions(false)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the request code the settings dialog was started with triggers a recheck. Other
        // codes are ignored.
        if (requestCode == this.requestCode) {
            pendingRecheck = true
            if (recheckOnResult) {
                // With recheckOnResult false, the check waits for the next checkPermissions call,
                // which pendingRecheck lets through.
                checkPermissions()
            }
            hidePermissionsStub()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (permissionRequestCode == requestCode) {
            hidePermissionsStub()
            callback?.invoke()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (permissionRequestCode == requestCode) {
            val context = resolveActivity()
            context?.let {
                // Refusing only optional permissions can still leave every required one granted,
                // and then the callback runs instead of the stub.
                if (PermissionHelper.hasPermissions(context, requiredPermissionList)) {
                    callback?.invoke()
                } else {
                    showPermissionsStub()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionRequestCode == requestCode) {
            if (activity != null) {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
            } else {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
            }
        }
    }

    private object emptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Do nothing
        }
    }
}
