/*
 * Wraps the last known location in an Optional for subscribers. The noLocation marker, matched by
 * identity rather than equality, comes out as an empty Optional.
 */
package com.vk.profile.utils

import android.content.Context
import android.location.Location
import com.vk.core.util.Optional
import com.vk.l.LocationUtils
import io.reactivex.Observable

object AddressesUtils {
    /** The user's last known location; empty when none is known. */
    fun getLastKnownLocationOptional(context: Context): Observable<Optional<Location>> =
            LocationUtils.getLastKnownLocation(context).map { Optional(it.takeIf { l -> l !== LocationUtils.noLocation }) }
}
