/*
 * Builds a location-manager Observable for a config and caps it at the config's update count.
 */
package com.vk.l.a

import android.content.Context
import android.location.Location
import com.vk.l.LocationRequestConfig
import io.reactivex.Observable

class LocationManagerObservableFactory private constructor() {
    fun create(context: Context, config: LocationRequestConfig): Observable<Location> {
        val observable = Observable.create(LocationManagerObservableOnSubscribe(context, config))
        val numUpdates = config.numUpdates
        // Non-positive counts and Long.MAX_VALUE yield an error stream, so a returned location
        // stream never emits more than numUpdates fixes.
        if (numUpdates <= 0L || numUpdates == java.lang.Long.MAX_VALUE) {
            return Observable.error(Exception("Unexpected numUpdates"))
        }

        val numUpdatesToReceive = numUpdates
        return observable.take(numUpdatesToReceive)
    }
}
