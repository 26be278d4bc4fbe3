/*
 * Wraps the blocking LocationUtils.getBestLocation in a Callable for use with
 * Observable.fromCallable.
 */
package com.vk.l

import android.content.Context
import android.location.Location
import java.util.concurrent.Callable

class LastLocationCallable(private val context: Context) : Callable<Location> {

    override fun call(): Location {
        return loadLocation()
    }

    private fun loadLocation(): Location {
        return LocationUtils.getBestLocation(context)
    }
}
