/*
 * Wraps Google Play location updates for a request in an Observable, completing after the
 * request's update count when that count is finite and positive.
 */
package com.vk.l.a

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable

class GooglePlayLocationObservableFactory private constructor() {

    fun create(context: Context, request: LocationRequest): Observable<Location> {
        val source = Observable.create(LocationUpdatesGooglePlayServicesObservableOnSubscribe(context, request))

        val numUpdates = request.numUpdates
        // Zero, negative or Integer.MAX_VALUE counts leave the stream unbounded.
        return if (numUpdates > 0 && numUpdates < Integer.MAX_VALUE) {
            source.take(numUpdates.toLong())
        } else source

    }
}
