/*
 * Checks two device helpers. LocationUtils.getLastKnownLocation must choose between two shadowed
 * fixes once location access is turned on. RequiredPermissionHelper moves from a permission
 * request to a stub view on denial, then back to the callback after a later grant.
 */
package com.vk.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.widget.FrameLayout
import com.dalsaza.lite.AppStartTest
import com.vk.l.LocationUtils
import com.vk.permission.PermissionStubView
import com.vk.permission.RequiredPermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Last known location and required permissions. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    /**
     * Only the provider, time and accuracy vary; both fixes share the same coordinates.
     */
    private fun fix(provider: String, time: Long, accuracy: Float) = Location(provider).apply {
        this.time = time
        this.accuracy = accuracy
        latitude = 59.93
        longitude = 30.31
    }

    @Test
    fun lastKnownLocationIsTheNewerMoreAccurateFix() {
        val activity = AppStartTest.launch()
        // The mode, the granted permission and the enabled flag are all set, so nothing blocks the
        // read.
        Settings.Secure.putInt(activity.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 100, 50f))
        // The GPS fix is both newer (200 against 100) and more accurate (20 against 50), so it
        // wins on either rule. The test does not tell the two rules apart.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 200, 20f))
        val got = LocationUtils.getLastKnownLocation(activity).test()
        // The result may arrive after a hop to another thread, so the loop polls up to 100 times
        // at 20 ms intervals.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (got.valueCount() > 0) break
            Thread.sleep(20)
        }
        // single() fails on no emission or on more than one, so exactly one fix must come.
        assertEquals(LocationManager.GPS_PROVIDER, got.values().single().provider)
    }

    @Test
    fun deniedRequiredPermissionShowsTheStubAndAGrantFromSettingsRunsTheCallback() {
        val activity: Activity = AppStartTest.launch()
        val container = FrameLayout(activity)
        val perms = arrayOf(Manifest.permission.CAMERA)
        var granted = 0
        // From the checks below, 7 is the permission request code and 5 is the code given to
        // onActivityResult.
        val helper = RequiredPermissionHelper(activity, null, container, 0, 5, 7, perms, perms,
                { granted++ }, true, 0, 0, 0, 0)
        helper.checkPermissions()
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)

        helper.onRequestPermissionsResult(7, perms, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(0, granted)
        // A denial adds the stub as the container's first child and leaves the callback uncalled.
        assertTrue(container.getChildAt(0) is PermissionStubView)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Even with RESULT_CANCELED, the helper runs the callback once the permission is granted,
        // and it removes the stub.
        helper.onActivityResult(5, Activity.RESULT_CANCELED, null)
        assertEquals(1, granted)
        assertEquals(0, container.childCount)
    }
}
