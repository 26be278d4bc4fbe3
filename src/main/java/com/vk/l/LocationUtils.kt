/*
 * Supplies device location both as RxJava observables and through blocking helpers. A current fix
 * is one high-accuracy update, taken from Google Play services when available and from
 * LocationManager otherwise. On timeout or error it falls back to the last known location. The
 * last known location tries the fused provider first and then scans every LocationManager
 * provider. noLocation stands in for a missing result, so these observables never emit null.
 */
package com.vk.l

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.support.v4.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.vk.l.a.LocationManagerObservableOnSubscribe
import com.vk.l.a.LocationUpdatesGooglePlayServicesObservableOnSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressWarnings("MissingPermission")
object LocationUtils {

    /**
     * Sentinel returned in place of null; callers can compare against this instance.
     */
    val noLocation = Location("NO_LOCATION")

    private fun observeLocation(context: Context?, request: LocationRequest, config: LocationRequestConfig): Observable<Location> {
        if (context == null) {
            return Observable.error(java.lang.Exception("Context is null"))
        }

        val observable: Observable<Location>

        val googlePlayAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        if (googlePlayAvailable) { // GooglePlay
            observable = LocationUpdatesGooglePlayServicesObservableOnSubscribe.create(context, request)
        } else { // LocationManager
            observable = LocationManagerObservableOnSubscribe.create(context, config)
        }

        // Work is subscribed on the io scheduler and results are delivered on the main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getLastKnownLocation(context: Context): Observable<Location> {
        // Errors from the blocking lookup become noLocation, so this observable emits one item
        // instead of failing.
        return Observable.fromCallable(LastLocationCallable(context))
                .onErrorReturnItem(noLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun getBestLastKnownLocation(context: Context): Location? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        var bestLocation: Location? = null
        if (lm != null) {
            var lastKnownTime = Long.MIN_VALUE
            var lastKnownAccuracy = Float.MAX_VALUE

            val providers = lm.allProviders ?: return null
            for (provider in providers) {
                val location: Location?
                try {
                    location = lm.getLastKnownLocation(provider)
                    if (location == null) continue
                } catch (ex: SecurityException) {
                    continue
                }

                // Newer and more accurate location
                val accuracy = location.accuracy
                val time = location.time
                // The first non-null fix is taken. A later fix replaces it only if it is both
                // newer and has a smaller accuracy radius. E.g. with the best fix at time 100 and
                // accuracy 20, a fix at time 200 with accuracy 30 is skipped, while one at 200
                // with accuracy 10 replaces it.
                if (bestLocation == null || time > lastKnownTime && accuracy < lastKnownAccuracy) {
                    bestLocation = location
                    lastKnownTime = location.time
                    lastKnownAccuracy = accuracy
                }
            }
        }
        return bestLocation
    }

    private fun getPlayServicesLastLocation(context: Context): Location? {
        val client = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build()

        // blockingConnect blocks the calling thread, so this belongs off the main thread; a failed
        // connection yields null.
        if (!client.blockingConnect().isSuccess) return null
        try {
            return LocationServices.FusedLocationApi.getLastLocation(client)
        } catch (e: Exception) { // Catch any exception
        } finally {
            // After a successful connect the client is always disconnected, and any exception from
            // getLastLocation gives null.
            client.disconnect()
        }
        return null
    }

    fun getCurrentLocation(ctx: Context, timeoutMs: Long): Observable<Location> {
        // If no fix arrives within timeoutMs, or any error occurs, the stream switches to the
        // last-known-location observable, which itself maps errors to noLocation.
        return getCurrentLocationHighAccuracy(ctx)
                .timeout(timeoutMs, TimeUnit.MILLISECONDS, getLastKnownLocation(ctx))
                .onErrorResumeNext(getLastKnownLocation(ctx))
    }

    fun getCurrentLocationHighAccuracy(ctx: Context): Observable<Location> {
        // config is used only on the LocationManager path.
        val singleLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)

        val config = LocationRequestConfig.defaultConfig()

        return observeLocation(ctx, singleLocationRequest, config)
    }

    fun hasLocationPermission(context: Context): Boolean {
        return try {
            // Only fine location is checked, and any failure during the check counts as not
            // granted.
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } catch (t: Throwable) {
            false
        }
    }

    fun isLocationEnabled(context: Context): Boolean {
        val mode = try {
            // A missing LOCATION_MODE setting is read as off, so location counts as disabled.
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
        } catch (e: Settings.SettingNotFoundException) {
            Settings.Secure.LOCATION_MODE_OFF
        }
        return mode != Settings.Secure.LOCATION_MODE_OFF
    }

    fun showLocationDisabledDialog(context: Context) {
        // The negative button has no listener, so it only closes the dialog.
        AlertDialog.Builder(context)
            .setTitle(R.string.location_disabled_title)
            .setMessage(R.string.location_disabled)
            .setPositiveButton(R.string.open_settings, LocationSettingsClickListener(context))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Blocks on lookups. When location is enabled, it tries the fused last location if Play
     * services are available, then the LocationManager scan. It returns noLocation, never null,
     * when location is disabled or neither lookup finds a fix.
     */
    fun getBestLocation(context: Context): Location {
        var location: Location? = null
        if (LocationUtils.isLocationEnabled(context)) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                location = LocationUtils.getPlayServicesLastLocation(context)
            }
            if (location == null) {
                location = LocationUtils.getBestLastKnownLocation(context)
            }
        }
        if (location == null) {
            location = LocationUtils.noLocation
        }
        return location
    }
}
