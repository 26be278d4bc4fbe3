/*
 * Turns LocationManager updates into an Observable. subscribe registers a listener on the main
 * looper that emits each fix, and disposal removes it. create bounds the stream with take, whose
 * completion disposes the source and so unregisters the listener.
 */
package com.vk.l.a

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.vk.l.LocationRequestConfig
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits the fixes of the config's provider until disposed. */
class LocationManagerObservableOnSubscribe(
        private val context: Context,
        private val config: LocationRequestConfig
) : ObservableOnSubscribe<Location> {

    @SuppressLint("MissingPermission")
    override fun subscribe(emitter: ObservableEmitter<Location>) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                emitter.onNext(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        // Set before the request, so a disposal at any point, even during registration, removes
        // the listener.
        emitter.setCancellable { lm.removeUpdates(listener) }
        try {
            lm.requestLocationUpdates(config.provider, config.minTimeMs, config.minDistanceM, listener, Looper.getMainLooper())
        } catch (e: Exception) {
            // tryOnError rather than onError, so a failure after disposal is dropped instead of
            // reaching RxJava's global error handler.
            emitter.tryOnError(e)
        }
    }

    companion object {
        /** The fixes, [LocationRequestConfig.numUpdates] of them (as LocationManagerObservableFactory takes them). */
        @JvmStatic
        fun create(context: Context, config: LocationRequestConfig): Observable<Location> {
            val numUpdates = config.numUpdates
            // A non-positive count or Long.MAX_VALUE is refused up front. Example: numUpdates 1
            // emits the first fix and then completes.
            if (numUpdates <= 0L || numUpdates == java.lang.Long.MAX_VALUE) {
                return Observable.error(Exception("Unexpected numUpdates"))
            }
            return Observable.create(LocationManagerObservableOnSubscribe(context, config)).take(numUpdates)
        }
    }
}
