/*
 * Wraps fused location updates from Google Play services in an Observable. The callback emits
 * every location of each result on the main looper, disposal removes the callback, and a failed
 * request becomes an error.
 */
package com.vk.l.a

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits the fused provider's fixes for the request until disposed. */
class LocationUpdatesGooglePlayServicesObservableOnSubscribe(
        private val context: Context,
        private val request: LocationRequest
) : ObservableOnSubscribe<Location> {

    @SuppressLint("MissingPermission")
    override fun subscribe(emitter: ObservableEmitter<Location>) {
        val client = LocationServices.getFusedLocationProviderClient(context)
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                // One result may carry several locations, and each counts toward the take in
                // create; a null result emits nothing.
                result?.locations?.forEach { emitter.onNext(it) }
            }
        }
        emitter.setCancellable { client.removeLocationUpdates(callback) }
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                .addOnFailureListener { emitter.tryOnError(it) }
    }

    companion object {
        /** The fixes, as many as the request asks (as GooglePlayLocationObservableFactory takes them). */
        @JvmStatic
        fun create(context: Context, request: LocationRequest): Observable<Location> {
            val source = Observable.create(LocationUpdatesGooglePlayServicesObservableOnSubscribe(context, request))
            val numUpdates = request.numUpdates
            // Counts of 0 or less, and Integer.MAX_VALUE, are treated as unbounded, so the stream
            // is left without a take. Example: numUpdates 3 stops after the third location and
            // unregisters the callback.
            return if (numUpdates > 0 && numUpdates < Integer.MAX_VALUE) source.take(numUpdates.toLong()) else source
        }
    }
}
